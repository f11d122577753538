/*
 * Shows the installed apps in three lists, lets the user mark apps, and removes the marked ones,
 * all driven by the int state field (INIT, SCANING, IDLE, CHEK_ROOT, DONE). onDismiss tests root
 * and, from INIT, builds an AppScanTask whose progress callback sorts each found app into
 * userApps, systemApps or specialApps; scanStateListener starts that task once SystemAppData
 * signals ready, and its result callback moves to IDLE. The action button copies the pinned apps
 * into pendingApps and then takes one of two paths. With root, it uninstalls them one after
 * another in the background and reports each step to uiHandler by message. Without root, it hands
 * the first app to the system uninstall screen, and setSceneSize moves on to the next. A
 * MSG_UPDATE handled by uiHandler ends a run, sets DONE and clears pendingApps.
 */
package com.ucweb.master.ui.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.async.ResultCallback;
import com.ucweb.base.async.SerialTasks;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.collect.Pair;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.appmanager.uninstall.AppScanTask;
import com.ucweb.master.base.androidsettings.auto.ActivityLaunchpad;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.base.mount.StatusListener;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.memboost.store.running.lists.system.SystemAppData;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.view.CustomExpandListView;
import com.ucweb.master.ui.view.IosProgressDialog;
import com.ucweb.master.utils.MemoryUtils;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

public class AppUninstallPage extends SceneViewBase
{
   CustomExpandListView listView;
   AppsListAdapter adapter;

   ClearPageView clearView;
   IosProgressDialog loadingDialog;

   /**
    * Set by collectSelected, so it is true only when at least one system-list app was pinned;
    * MSG_UPDATE shows the recycle tip only in that case.
    */
   boolean hasSelected;
   /**
    * Holds the last status passed to the RootShell.testRoot listener in onDismiss.
    */
   int scanProgress = 2;
   AppScanTask uninstallScanner;
   /**
    * Moves INIT to SCANING in onDismiss, then to IDLE when the scan result arrives, to CHEK_ROOT
    * on the action button, and to DONE on MSG_UPDATE. Toggling an app goes from DONE back to IDLE,
    * and onCleanup resets to INIT.
    */
   int state = UNINSTALL_STATE_INIT;
   /**
    * The scan puts apps with isEnabled() true and isVisible() false here, isEnabled() true and
    * isVisible() true in specialApps, and apps with isEnabled() false in userApps.
    */
   List<AppItem> systemApps = new ArrayList<>();
   List<AppItem> userApps = new ArrayList<>();
   List<AppItem> specialApps = new ArrayList<>();
   /**
    * In START_UNINSTALL messages, arg1 is the total count and arg2 the index in pendingApps;
    * REMOVE_APK and UNINSTALL_ERROR use only arg2 as that index.
    */
   private static final int MSG_UPDATE = 0;
   private static final int MSG_REMOVE_APK = 1;
   private static final int MSG_START_UNINSTALL = 3;
   private static final int MSG_UNINSTALL_ERROR = 2;
   private static final int UNINSTALL_STATE_INIT = 0;
   private static final int UNINSTALL_STATE_SCANING = 1;
   private static final int UNINSTALL_STATE_IDLE = 2;
   private static final int UNINSTALL_STATE_CHEK_ROOT = 3;
   private static final int UNINSTALL_STATE_DONE = 4;

   /**
    * Apps queued for the current uninstall run, with pinned system-list apps first. It is null
    * between runs, and the handlers check for null before indexing.
    */
   List<AppItem> pendingApps;
   /**
    * Sum of getSize() over apps removed in the current run; it is reset when the action button
    * starts a run and passed to MemoryUtils.addCleanedSize on MSG_UPDATE.
    */
   long freedBytes = 0;

   /**
    * Delay in milliseconds before the final MSG_UPDATE is posted once the serial uninstall
    * finishes.
    */
   private static final long MSG_DELAY = 200;
   /**
    * Event name and argument key logged when an enabled app's details screen is opened.
    */
   private static final String MSG_INFO_COUNT = "Uninstall.Info";
   private static final String MSG_INFO_TOGGLE = "Toggle";

   /**
    * Child taps act only in IDLE or DONE; in every state the tap is consumed by returning true.
    */
   private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
   {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
      {
         switch(state)
         {
            case UNINSTALL_STATE_IDLE:
            case UNINSTALL_STATE_DONE:
            {
               // Group 1 is the system list, and any other group is treated as the user list.
               List<AppItem> apps = groupPosition == 1 ? systemApps : userApps;
               // A child index equal to systemApps.size() is the extra row after the last system
               // app; it opens page 29 and passes specialApps under CriticalAppsPage.pageId. With
               // 5 system apps, childPosition 5 is that row.
               if(groupPosition == 1 && childPosition == systemApps.size())
               {
                  PooledMap params = PooledMap.obtain();
                  params.put(CriticalAppsPage.pageId, specialApps);
                  InstanceCache.getInstance(PageFactory.class).showPage(29, params);
               }
               else
               {
                  AppItem app = apps.get(childPosition);
                  // Apps with isEnabled() true are not toggled; the tap opens their system details
                  // screen instead. Only apps with isEnabled() false flip their pinned mark.
                  if(app.isEnabled())
                  {
                     ActivityLaunchpad.launch(PackageUtils.getAppDetailsIntent(app.getAppName()));
                     Log2.logEventWithArgs(MSG_INFO_COUNT, MSG_INFO_TOGGLE,
                           app.isChecked() ? "Disable" : "Enable");
                  }
                  else
                  {
                     app.setPinned(!app.isPinned());
                     // Any new selection after a finished run returns to IDLE, so MSG_UPDATE
                     // semantics apply afresh to the next run.
                     if(state == UNINSTALL_STATE_DONE)
                        state = UNINSTALL_STATE_IDLE;

                     // The summary must be recomputed before the refresh because the selected size
                     // depends on the pinned flags just changed.
                     updateSummary();
                     adapter.notifyDataSetChanged();
                  }
               }
               break;
            }
         }
         return true;
      }
   };

   /**
    * During a scan the button leaves the page; in IDLE or DONE it starts an uninstall run; in INIT
    * or CHEK_ROOT it does nothing, so a second tap cannot start an overlapping run.
    */
   private OnClickListener actionClickListener = new OnClickListener()
   {
      @Override
      public void onClick(final View view)
      {
         switch(state)
         {
            case UNINSTALL_STATE_SCANING:
               Log2.logEvent("uninstall.stop.scaning");
               InstanceCache.getInstance(PageFactory.class).goBack();
               break;

            case UNINSTALL_STATE_IDLE:
            case UNINSTALL_STATE_DONE:
               Log2.logEvent("uninstall.start.clean");
               state = UNINSTALL_STATE_CHEK_ROOT;
               freedBytes = 0;
               List<AppItem> oldApps = pendingApps;
               pendingApps = new ArrayList<AppItem>();
               // The list is filled before the root check so both branches of the callback see the
               // same queue.
               hasSelected = collectSelected(pendingApps);
               RootChecker.checkRootAccess(new Consumer<Boolean>()
               {
                  @Override public void accept(Boolean objt)
                  {
                     if(objt)
                     {
                        // Root path: the dialog is shown and every queued app goes through
                        // SerialTasks one at a time.
                        if(pendingApps != null && pendingApps.size() > 0)
                        {
                           loadingDialog = new IosProgressDialog(getContext(),R.string.app_uninstall_loading);
                           loadingDialog.show();
                           if(pendingApps == null)
                              return;

                           SerialTasks.serial(pendingApps, new AsyncTask2<AppItem, Void, Object>()
                           {
                              @Override protected final void doInBackground(final AppItem app)
                              {
                                 // Reports position before work starts. For the second of three
                                 // apps, arg1 is 3 and arg2 is 1, which the handler shows as
                                 // (2/3).
                                 sendUiMessage(MSG_START_UNINSTALL, pendingApps.size(), pendingApps.indexOf(app), 0);
                                 // Apps with isEnabled() true are backed up first and uninstalled
                                 // only inside the backup callback; apps with isEnabled() false
                                 // are uninstalled directly.
                                 if(app.isEnabled())
                                 {
                                    PackageUtils.backupApp(app, new Consumer<Boolean>()
                                       {
                                        @Override public void accept(Boolean objt)
                                        {
                                           PackageUtils.uninstallApp(app, new Consumer<Boolean>()
                                           {
                                              @Override public void accept(Boolean objt)
                                              {
                                                 boolean success = objt;
                                                 if(success)
                                                 {
                                                    // Only successful removals count toward freedBytes;
                                                    // a failure sends MSG_UNINSTALL_ERROR with the same
                                                    // index instead.
                                                    freedBytes += app.getSize();
                                                 }
                                                 sendUiMessage(success ? MSG_REMOVE_APK
                                                       : MSG_UNINSTALL_ERROR, 0, pendingApps.indexOf(app), 0);

                                                 // finish is called from the uninstall callback, not
                                                 // at the end of doInBackground, so the task ends
                                                 // only after the asynchronous uninstall reports
                                                 // back.
                                                 finish(null);
                                              }
                                           });
                                        }
                                     });
                                 }
                                 else
                                 {
                                    PackageUtils.uninstallApp(app, new Consumer<Boolean>()
                                    {
                                       @Override public void accept(Boolean objt)
                                       {
                                          boolean success = objt;
                                          if(success)
                                          {
                                             freedBytes += app.getSize();
                                          }
                                          sendUiMessage(success ? MSG_REMOVE_APK
                                                : MSG_UNINSTALL_ERROR, 0, pendingApps.indexOf(app), 0);

                                          finish(null);
                                       }
                                    });
                                 }
                              }
                           }).setResultCallback(new ResultCallback()
                           {
                              // Runs once the whole queue is done; the delayed MSG_UPDATE closes
                              // the run on the UI thread.
                              @Override public void onResult(Object result)
                              {
                                 sendUiMessage(MSG_UPDATE, 0, 0, MSG_DELAY);
                              }
                           }).execute();

                        }
                        else
                        {
                           // Nothing was pinned, so the page returns to IDLE and drops the empty
                           // queue.
                           Toast.makeText(getContext(), R.string.clear_select_null, Toast.LENGTH_SHORT)
                           .show();
                           state = UNINSTALL_STATE_IDLE;
                           pendingApps = null;
                        }
                     }
                     else
                     {
                        // Without root, only the first queued app is sent to the system uninstall
                        // screen; setSceneSize handles the next ones.
                        if(pendingApps.size() > 0)
                        {
                           AppItem app = pendingApps.get(0);
                           Activity aty = (Activity)getContext();
                           if(!PackageUtils.uninstallForResult(aty, app.getAppName()))
                           {
                              Toast.makeText(getContext(), R.string.app_uninstall_failed, Toast.LENGTH_SHORT)
                              .show();
                           }
                        }
                        else
                        {
                           Toast.makeText(getContext(), R.string.clear_select_null, Toast.LENGTH_SHORT)
                           .show();
                           state = UNINSTALL_STATE_IDLE;
                           pendingApps = null;
                        }
                     }
                  }
               });
               // If state is still CHEK_ROOT here, updateButtonText leaves the current text
               // unchanged.
               updateButtonText();
         }
      }
   };

   /**
    * All list and view changes triggered by background uninstall callbacks go through this handler
    * so they run on the thread that owns it.
    */
   @SuppressLint("HandlerLeak") Handler uiHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         super.handleMessage(msg);

         switch (msg.what)
         {
            case MSG_UPDATE:
               if (loadingDialog != null)
                  loadingDialog.dismiss();

               state = UNINSTALL_STATE_DONE;
               updateButtonText();
               updateSummary();

               // freedBytes is added to the shared cleaned total only here, once per run.
               MemoryUtils.addCleanedSize(freedBytes);
               // Clearing the queue after the refresh makes later REMOVE_APK or START_UNINSTALL
               // messages no-ops through their null checks.
               pendingApps = null;
               adapter.notifyDataSetChanged();
               if (hasSelected && freedBytes > 0)
               {
                  Toast.makeText(getContext(), R.string.uninstall_end_recyle_tips, Toast.LENGTH_SHORT).show();
               }
               break;

            case MSG_REMOVE_APK:
               // The bounds check guards against a message whose index no longer fits the queue,
               // for example after a new run replaced pendingApps.
               if (pendingApps != null && pendingApps.size() != 0 && msg.arg2 < pendingApps.size())
               {
                  AppItem app = pendingApps.get(msg.arg2);
                  // The same isEnabled() split as the scan decides which list the app came from;
                  // specialApps is not touched.
                  if (app.isEnabled())
                  {
                     systemApps.remove(app);
                     adapter.notifyDataSetChanged();
                  }
                  else
                  {
                     userApps.remove(app);
                     adapter.notifyDataSetChanged();
                  }

               }
               break;

            case MSG_UNINSTALL_ERROR:
               Toast.makeText(getContext(), R.string.app_uninstall_failed, Toast.LENGTH_SHORT).show();
               break;

            case MSG_START_UNINSTALL:
               if (pendingApps != null && msg.arg2 < pendingApps.size())
               {
                  AppItem app = pendingApps.get(msg.arg2);
                  Resources resource = getResources();
                  String message = resource.getString(R.string.app_uninstall_loading);
                  message += " ";
                  message += app.getPackageName();
                  message += " ";
                  // Builds text such as the loading label, the package name, then "(1/3)" for arg2
                  // 0 and arg1 3.
                  message += "(" + (msg.arg2 + 1) + "/" + msg.arg1 + ")";

                  loadingDialog.setMessage(message);
               }
               break;
         }
      }

   };

   /**
    * Fired by the SystemAppData ready event; it starts the scanner only while the page is SCANING
    * and the task can still execute.
    */
   Subscriber scanStateListener = new Subscriber()
   {
      @Override
      public void run()
      {
         switch (state)
         {
            case UNINSTALL_STATE_SCANING:
               if (uninstallScanner.canExecute())
               {
                  adapter.resetButtonState();
                  uninstallScanner.execute();
               }
               break;
         }
      }
   };

   public AppUninstallPage(Context context)
   {
      super(context);

      listView = new CustomExpandListView(context);

      adapter = new AppsListAdapter(context, listView);
      // appListProvider is not null here even though it is declared below: field initializers run
      // before the constructor body.
      adapter.setData(appListProvider);

      listView.setOnChildClickListener(childClickListener);
      listView.setAdapter(adapter);

      FrameLayout frameLayout = new FrameLayout(context);
      frameLayout.addView(listView , new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

      clearView = new ClearPageView(context);
      clearView.setBoostButtonListener(actionClickListener);
      clearView.setContentView(frameLayout);
      clearView.getNavigationBar().setLeftButtonListener(new android.view.View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            InstanceCache.getInstance(PageFactory.class).goBack();
         }
      });
      addView(clearView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

      Resources resources = getResources();
      clearView.getNavigationBar().setTitle(resources.getString(R.string.app_uninstall));

      updateButtonText();
   }

   /**
    * Exposes the page's three lists to the adapter by reference, so adding or removing items
    * followed by notifyDataSetChanged is enough to update the view.
    */
   private AppDataSource appListProvider = new AppDataSource()
   {
      @Override
      public List<AppItem> getPrimaryApps()
      {
         return userApps;
      }

      @Override
      public List<AppItem> getSecondaryApps()
      {
         return systemApps;
      }

      @Override
      public List<AppItem> getTertiaryApps()
      {
         return specialApps;
      }
   };

   /**
    * The count covers system and user apps, but the selected size sums only pinned userApps. With
    * two pinned user apps of 10 MB and 5 MB, the second text shows 15 MB.
    */
   final void updateSummary()
   {
      Resources resource = getResources();
      ClearPageView view = clearView;
      String summary = resource.getString(R.string.uninstall_app_total_count, systemApps.size() + userApps.size());
      long selectedSize = 0;
      if (userApps != null)
      {
         for (AppItem app : userApps)
         {
            if (app.isPinned())
            {
               selectedSize = app.getSize() + selectedSize;
            }
         }
      }
      String subsummary = resource.getString(R.string.x_mb_selected, SizeFormatter.formatSize(
         selectedSize, true));
      view.setTexts(summary, subsummary);
   }

   /**
    * Appends pinned system-list apps and then pinned user-list apps to result. It returns true
    * only if a system-list app was pinned, so a queue of only user apps yields false.
    */
   final boolean collectSelected(List<AppItem> result)
   {
      boolean selected = false;
      for (AppItem app : systemApps)
      {
         if (app.isPinned())
         {
            selected = true;
            result.add(app);
         }
      }
      for (AppItem app : userApps)
      {
         if (app.isPinned())
         {
            result.add(app);
         }
      }
      return selected;
   }

   /**
    * Uses a pooled Message. A delay of 0 posts at once, and any other value posts after that many
    * milliseconds.
    */
   final void sendUiMessage(int what, int arg1, int arg2, long delay)
   {
      Message msg = Message.obtain();
      msg.what = what;
      msg.arg1 = arg1;
      msg.arg2 = arg2;
      if (delay == 0)
      {
         uiHandler.sendMessage(msg);
      }
      else
      {
         uiHandler.sendMessageDelayed(msg, delay);
      }
   }

   final void updateButtonText()
   {
      int resId = 0;
      switch (state)
      {
         case UNINSTALL_STATE_SCANING:
            resId = R.string.stop_scan_button;
            break;

         case UNINSTALL_STATE_IDLE:
         case UNINSTALL_STATE_DONE:
            resId = R.string.uninstall;
            break;

         // INIT and CHEK_ROOT have no label of their own, so the button keeps whatever text it
         // had.
         default: return;
      }

      String text = getResources().getString(resId);
      clearView.setBootsButtonText(text);
   }

   /**
    * Empties all three lists and resets the view and run counters; the scan itself is started from
    * onDismiss.
    */
   @Override
   public void onShow(boolean adding, PooledMap inputParams)
   {
      systemApps.clear();
      userApps.clear();
      specialApps.clear();
      adapter.notifyDataSetChanged();
      clearView.resetView();
      hasSelected = false;
      freedBytes = 0;
   }

   @Override
   public void onDismiss(boolean animate, PooledMap outputParams)
   {
      // Scanning is set up only if the root-test callback finds the page in INIT, so a page
      // already scanned is not scanned again until onCleanup resets state.
      RootShell.testRoot(new StatusListener()
      {
         @Override
         public void onStatus(int status)
         {
            scanProgress = status;
            switch(AppUninstallPage.this.state)
            {
               case UNINSTALL_STATE_INIT:
                  AppUninstallPage.this.state = UNINSTALL_STATE_SCANING;
                  clearView.startProgressDefault();
                  clearView.setTexts(SizeFormatter.formatSize(0, true), "");
                  clearView.setProgressText(getResources().getString(R.string.scanning) + ":",
                        null);

                  uninstallScanner = new AppScanTask();
                  uninstallScanner.setProgressCallback(new Consumer<Pair<String, AppItem>>()
                        {
                           // Default icon loaded on first need and reused for every later app
                           // without its own icon.
                           Drawable defIcon;

                           @Override
                           public void accept(Pair<String, AppItem> objt)
                           {
                              // Results that arrive after the page left SCANING are dropped, so a
                              // cancelled scan cannot add items.
                              if(state == UNINSTALL_STATE_SCANING)
                              {
                                 Pair<String, AppItem> pair = objt;
                                 AppItem app = pair.second;
                                    if (app.getIcon()==null)
                                    {
                                       if (defIcon == null)
                                          defIcon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);

                                       app.setIcon(defIcon);
                                    }

                                    if (app.isEnabled())
                                    {
                                       if (app.isVisible())
                                       {
                                          specialApps.add(app);
                                       }
                                       else
                                       {
                                          systemApps.add(app);
                                       }
                                    }
                                    else
                                    {
                                       userApps.add(app);
                                    }
                                 adapter.notifyDataSetChanged();
                                 clearView.setTexts(getResources().getString(R.string.uninstall_app_total_count,
                                       systemApps.size() + userApps.size()), "");
                                 // pair.first is shown as the current item being scanned.
                                 clearView.setProgressText(getResources().getString(R.string.scanning) + ": ", pair.first);
                              }
                           }
                        });

                  uninstallScanner.setResultCallback(new ResultCallback()
                  {
                     @Override
                     public void onResult(Object result)
                     {
                        listView.expandGroup(0);
                        clearView.collapseToBottomRight(false);

                        // State is INIT here only if onCleanup ran in the meantime; in that case
                        // it stays INIT so the next onDismiss can scan again.
                        if(state != UNINSTALL_STATE_INIT)
                           state = UNINSTALL_STATE_IDLE;
                        updateButtonText();
                        updateSummary();
                     }
                  });

                  // the scan itself is started by scanStateListener once the system app data notifies it
                  InstanceCache.getInstance(SystemAppData.class).getReadyEvent().removeObserver(scanStateListener);
                  // Removing before adding keeps the listener registered at most once across
                  // repeated scans.
                  InstanceCache.getInstance(SystemAppData.class).getReadyEvent().addObserver(scanStateListener);
                  break;
            }
         }
      });
   }

   /**
    * A running scan is cancelled before the reset; returning to INIT lets the next onDismiss start
    * a fresh scan.
    */
   @Override
   public void onCleanup()
   {
      switch (state)
      {
         case UNINSTALL_STATE_SCANING:
         {
            uninstallScanner.cancel();
            clearView.collapseToBottomRight(true);
            break;
         }
      }

      state = UNINSTALL_STATE_INIT;
   }

   /**
    * specialApps is kept here, while onShow clears it.
    */
   @Override
   public void onHide()
   {
      systemApps.clear();
      userApps.clear();
   }

   /**
    * Drives the non-root path. The parameter state shadows the field, and only a value of 0 with a
    * non-empty queue acts. It then checks whether the first queued app's APK is gone.
    */
   @Override public void setSceneSize(int state, int which)
   {
      if(state == 0 && pendingApps != null && pendingApps.size() > 0)
      {
         AppItem app = pendingApps.get(0);
         // A missing APK counts as a removed app: it is added to freedBytes, removed from userApps
         // and dequeued, and the next queued app goes to the system uninstall screen.
         if(!PackageUtils.hasApkFile(app.getAppName()))
         {
            freedBytes += app.getSize();
            app.isEnabled();
            userApps.remove(app);

            adapter.notifyDataSetChanged();
            pendingApps.remove(0);

            if(!pendingApps.isEmpty())
            {
               app = pendingApps.get(0);
               Activity aty = (Activity)getContext();
               if(!PackageUtils.uninstallForResult(aty, app.getAppName()))
               {
                  Toast.makeText(getContext(), R.string.app_uninstall_failed, Toast.LENGTH_SHORT)
                  .show();
               }
            }
            else
            {
               // The queue is empty, so MSG_UPDATE (what 0) closes the run.
               sendUiMessage(0, 0, 0, 0);
               pendingApps = null;
            }
         }
         else
         {
            // The APK is still present, so the run stops here and MSG_UPDATE closes it without
            // adding to freedBytes.
            sendUiMessage(0, 0, 0, 0);
            pendingApps = null;
         }
      }
   }
}
