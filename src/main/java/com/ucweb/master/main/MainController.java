/*
 * Runs the main screen's startup and its two overlay pages. The constructor installs an empty
 * FrameLayout as the activity's content. initialize performs per-launch setup: it copies assets
 * when the app version changed, sets preference flags, starts services, prunes the running
 * whitelist once and logs launch data. start attaches the host's root view, then either adds the
 * UX page over it or runs the stored callback, and may add a poster page that slides away after a
 * delay. As the UX page's listener it animates that page away on show and ends the process on
 * hide.
 */
package com.ucweb.master.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.base.AndroidVersion;
import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.app.ActivityBase;
import com.ucweb.base.app.App;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.AssetCopier;
import com.ucweb.base.platform.DeviceInfo;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.data.model.ObservableSet;
import com.ucweb.master.base.androidsettings.auto.AutoExecutorClient;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.file.RunPieDirs;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.boostbox.BoostBoxHelper;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.main.page.PosterPage;
import com.ucweb.master.memboost.store.running.RunningWhiteList;
import com.ucweb.master.memboost.store.running.RunningWhiteListData;
import com.ucweb.master.memboost.store.running.lists.system.SystemAppData;
import com.ucweb.master.model.ChannelDataStore;
import com.ucweb.master.server.FetchManager;
import com.ucweb.master.prefs.ConfigStore;
import com.ucweb.master.shortcut.ShortcutHelper;
import com.ucweb.master.toggle.ToggleNotificationController;
import com.ucweb.master.ui.page.PageVisibilityListener;
import com.ucweb.master.ui.page.UxPage;
import com.ucweb.master.utils.FilePathDbInitializer;
import com.ucweb.master.utils.UpgradeChecker;
import com.ucweb.master.utils.component.UserPresentReceiver;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class MainController
  implements PageVisibilityListener
{
  private ActivityBase activity;
  /**
   * Set in start and run there directly, unless the UX page is added; in that case the end of that
   * page's slide-out animation runs it.
   */
  Runnable callback;
  private MainComponent host;
  private FrameLayout rootLayout;
  /**
   * Posted 1200ms after the poster is added. The end target is read at run time, so it uses the
   * poster's laid-out height; for example, 800px gives -960. The end listener resets the poster's
   * layer.
   */
  private Runnable showPosterTask = new Runnable()
  {
    @Override
    public final void run()
    {
      TransitionSet localTransitionSet = TransitionSet.createWithType(2, new Object[] { MainController.this.posterPage });
      localTransitionSet.setStartTarget(Integer.valueOf(0)).setEndTarget(Float.valueOf(-1.2F * MainController.this.posterPage.getHeight())).applyInterpolator(Easings.easeInBack(0.25F)).setLoopDelay(600).setEndDelay(2).addSetListener(new TransitionListener()
      {
        @Override
        public final void onEnd(Transition paramAnonymous2Transition, boolean paramAnonymous2Boolean)
        {
          ViewPropertyProxy.resetLayer((View)MainController.this.posterPage);
        }
      });
      localTransitionSet.getBaseDuration();
    }
  };
  PosterPage posterPage;
  RunningWhiteListData whiteListHolder;
  private Subscriber whiteListCallback = new Subscriber()
  {
    // Keeps only whitelisted packages that are still installed, then adds all home launchers.
    @Override
    public final void run()
    {
      ObservableSet localObservableSet = ((RunningWhiteList)MainController.this.whiteListHolder.getData()).whiteList();
      HashSet localHashSet = new HashSet();
      PackageManager localPackageManager = AppContext.getPackageManager();
      // If the package query throws, the list stays null and no whitelisted package survives the
      // filter.
      List<PackageInfo> localList = null;
      try
      {
        localList = localPackageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
      }
      catch (Exception localException) {}
      if (localList != null) {
        for (PackageInfo localPackageInfo : localList) {
          if (localObservableSet.contains(localPackageInfo.packageName)) {
            localHashSet.add(localPackageInfo.packageName);
          }
        }
      }
      // Clearing and refilling the same set keeps its identity; entries for packages that are no
      // longer installed drop out here.
      localObservableSet.clear();
      localObservableSet.addAll(localHashSet);
      Intent localIntent = new Intent("android.intent.action.MAIN");
      localIntent.addCategory("android.intent.category.HOME");
      // Every home launcher is added, whether or not it was whitelisted before.
      for (ResolveInfo localResolveInfo : localPackageManager.queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
        if (localResolveInfo.activityInfo != null) {
          localObservableSet.add(localResolveInfo.activityInfo.packageName);
        }
      }
      // Persists the rewritten list through the holder.
      MainController.this.whiteListHolder.save();
    }
  };
  UxPage uxPage;
  
  public MainController(ActivityBase paramActivityBase)
  {
    // The content view is set in the constructor, so rootLayout is already attached when start
    // adds overlays to it.
    this.activity = paramActivityBase;
    this.rootLayout = new FrameLayout(paramActivityBase);
    paramActivityBase.setContentView(this.rootLayout);
  }
  
  public final void initialize(MainRootView paramMainRootView)
  {
    InstanceCache.getInstance(MainRouter.class).attach(this.activity, paramMainRootView);
    // Any version change, not only an upgrade, refreshes RemoteTools.jar in the app files
    // directory.
    if (App.getVersionChange() != App.VERSION_CHANGE_AS_BEFORE)
    {
      String str = AppContext.getAppContext().getFilesDir() + File.separator;
      AssetCopier.copyAsset("RemoteTools.jar", str + "RemoteTools.jar", true);
    }
    // Only below API 16, and only on a version change, is run_pie copied and made executable with
    // chmod 755. waitFor blocks until chmod ends, and any failure is ignored.
    if ((AndroidVersion.sdkInt < 16) && (App.getVersionChange() != App.VERSION_CHANGE_AS_BEFORE))
    {
      AssetCopier.copyAsset("run_pie", RunPieDirs.getRunPieDir(), true);
      try
      {
        Runtime.getRuntime().exec(new String[] { "chmod", "755", RunPieDirs.getRunPieDir() }).waitFor();
      }
      catch (InterruptedException | IOException localException) {}
    }
    FilePathDbInitializer.initFilePathDb();
    // The flag is set only when prepareBinDir reports success, so a failed copy is retried on a
    // later launch; the work runs off the main thread.
    if (!PrefsUtils.getBoolean("default", "copiedAssets", false)) {
      new Thread(new Runnable()
      {
        @Override
        public final void run()
        {
          if (FileUtils.prepareBinDir()) {
            PrefsUtils.putBoolean("default", "copiedAssets", true);
          }
        }
      }).start();
    }
    PrefsUtils.putLong("default", "lastUseTime", System.currentTimeMillis());
    // initKeep limits the whitelist subscription to one launch; whiteListHolder stays null on
    // later launches.
    if (!PrefsUtils.getBoolean("default", "initKeep", false))
    {
      this.whiteListHolder = InstanceCache.getInstance(RunningWhiteListData.class);
      this.whiteListHolder.getWhiteListManager().addSubscriber(this.whiteListCallback);
      PrefsUtils.putBoolean("default", "initKeep", true);
    }
    // Below API 11 the notification toggle is forced off, which also stops the show call further
    // down.
    if (Build.VERSION.SDK_INT < 11) {
      PrefsUtils.putBoolean("QuickSettings", "setting_notification_toggle", false);
    }
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        PrefsUtils.putBoolean("default", "initCacheWhiteDB", true);
      }
    }).start();
    // The count is reset to zero on an upgrade or the initial launch, not on other version
    // changes.
    if ((App.getVersionChange() == App.VERSION_CHANGE_UPGRADED_VERSION) || (App.getVersionChange() == App.VERSION_CHANGE_INITIAL_LAUNCH)) {
      InstanceCache.getInstance(ConfigStore.class).saveCount(0L);
    }
    InstanceCache.getInstance(FetchManager.class).start();
    if (PrefsUtils.getBoolean("QuickSettings", "setting_notification_toggle", false)) {
      InstanceCache.getInstance(ToggleNotificationController.class).show();
    }
    BoostBoxHelper.reportStatistics();
    // The flag is read before it is cleared, so bool1 is true only during the very first launch,
    // which then logs just the three basic fields.
    boolean bool1 = PrefsUtils.getBoolean("default", "first_launch", true);
    if (bool1) {
      PrefsUtils.putBoolean("default", "first_launch", false);
    }
    HashMap localHashMap = new HashMap();
    localHashMap.put("info.cpu_arch", DeviceInfo.getCpuAbi());
    // The channel is logged with a fixed "9APPS." prefix.
    localHashMap.put("info.channel", "9APPS." + InstanceCache.getInstance(ChannelDataStore.class).loadChannel());
    localHashMap.put("info.versioncode", String.valueOf(App.getCurrentVersionCode()));
    if (!bool1)
    {
      boolean bool2 = SdkVersion.atLeast(16);
      // The SDK is reported as "16+" for 16 and above, otherwise as "-16"; the accessibility state
      // is added only in the "16+" case.
      localHashMap.put("device.sdk", bool2 ? "16+" : "-16");
      if (bool2)
      {
        InstanceCache.getInstance(AutoExecutorClient.class);
        localHashMap.put("accessibility.setting", AutoExecutorClient.isAccessibilityEnabled() ? "on" : "off");
      }
      String str5;
      // Flags 0, 1 and 2 map to foreground, background and normal_exit; any other value is logged
      // as unknown.
      switch (App.getRecentFlag())
      {
      case 0: 
        str5 = "foreground";
        break;
      case 1: 
        str5 = "background";
        break;
      case 2: 
        str5 = "normal_exit";
        break;
      default: 
        str5 = "unknown";
      }
      localHashMap.put("last.exit.state", str5);
      // A flag of 0 is additionally logged as a foreground.crash event.
      if (App.getRecentFlag() == 0) {
        Log2.logEvent("foreground.crash");
      }
    }
    Log2.logEventWithParams("main.info", localHashMap);
    UserPresentReceiver.register(this.activity);
    // The router attached at the start of initialize is detached here, so it stays attached only
    // during this setup; it still reports the entry afterwards.
    InstanceCache.getInstance(MainRouter.class).detach();
    InstanceCache.getInstance(MainRouter.class).reportEnter();
    UpgradeChecker.recordStartCount();
    InstanceCache.getInstance(SystemAppData.class).load();
  }
  
  /**
   * Called when the UX page hides: the activity finishes and its process is killed at once.
   */
  @Override
  public final void onPageHide()
  {
    this.activity.finish();
    Process.killProcess(Process.myPid());
  }
  
  /**
   * Marks the UX page as seen, so start does not add it again, and then slides it up by 1.2 times
   * its height. When the animation ends, the stored callback runs; start skipped it when it added
   * the page.
   */
  @Override
  public final void onPageShow()
  {
    PrefsUtils.putDefaultBoolean("showing_ux_page", false);
    PrefsUtils.putDefaultBoolean("ux_page_showed", true);
    TransitionSet localTransitionSet = TransitionSet.createWithType(2, new Object[] { this.uxPage });
    localTransitionSet.setStartTarget(Integer.valueOf(0)).setEndTarget(Float.valueOf(-1.2F * this.uxPage.getHeight())).applyInterpolator(Easings.easeInBack(0.25F)).setLoopDelay(600).setEndDelay(2).addSetListener(new TransitionListener()
    {
      @Override
      public final void onEnd(Transition paramAnonymousTransition, boolean paramAnonymousBoolean)
      {
        ViewPropertyProxy.resetLayer((View)MainController.this.uxPage);
        if (MainController.this.callback != null) {
          MainController.this.callback.run();
        }
      }
    });
    localTransitionSet.getBaseDuration();
  }
  
  public final void setupServices()
  {
    Log2.startSession(this.activity);
    ShortcutHelper.init();
  }
  
  /**
   * Stores the callback and host and gives PageFactory the activity. It then tells RootShell the
   * app is in the foreground before building the screen.
   */
  public final void start(MainComponent paramMainComponent, Intent paramIntent, Runnable paramRunnable)
  {
    this.callback = paramRunnable;
    this.host = paramMainComponent;
    InstanceCache.getInstance(PageFactory.class).setContext(this.activity);
    // The pooled map, holding key 0 set to true, is recycled right after RootShell uses it.
    PooledMap localPooledMap = PooledMap.obtain().put(0, Boolean.valueOf(true));
    RootShell.updateForeground(localPooledMap);
    localPooledMap.recycle();
    // The boolean returned here decides below whether a poster can appear; only false allows one.
    boolean bool = this.host.attachRootView(this.rootLayout);
    if (("9APPS".equalsIgnoreCase("gp")) && (!PrefsUtils.getDefaultBoolean("ux_page_showed")) && (Build.VERSION.SDK_INT <= 10))
    {
      this.uxPage = new UxPage(this.activity, this);
      this.rootLayout.addView(this.uxPage, -1, -1);
      PrefsUtils.putDefaultBoolean("showing_ux_page", true);
    }
    else if (this.callback != null)
    {
      // Without the UX page, the callback runs immediately.
      this.callback.run();
    }
    if (!bool)
    {
      // The poster is shown unless the intent opens a specific entry.
      int i = 1;
      // With a null intent the poster shows. A show_poster_flag of 2 forces it, and any other set
      // flag hides it. Without the flag it shows only when no entry_id is given; for example,
      // entry_id 5 alone hides it, while entry_id 5 with flag 2 shows it.
      if (paramIntent != null)
      {
        int j = paramIntent.getIntExtra("show_poster_flag", -1);
        if (j == -1)
        {
          if (paramIntent.getIntExtra("entry_id", -1) == -1) {
            i = 1;
          } else {
            i = 0;
          }
        }
        else if (j == 2) {
          i = 1;
        } else {
          i = 0;
        }
      }
      if (i != 0)
      {
        this.posterPage = new PosterPage(this.activity);
        this.rootLayout.addView(this.posterPage, -1, -1);
        // The poster is added at once and starts moving 1200ms later through showPosterTask.
        MainLooperScheduler.postDelayed(this.showPosterTask, 1200L);
      }
    }
  }
}
