package com.ucweb.master.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.app.ActivityBase;
import com.ucweb.base.app.ActivityComponent;
import com.ucweb.base.app.ActivityController;
import com.ucweb.base.app.App;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.breakpad.InfoHelper;
import com.ucweb.master.base.androidsettings.auto.AutoExecutorClient;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.shortcut.ShortcutHelper;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.rate.RateDialogHelper;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.UpgradeChecker;
import com.ucweb.master.utils.component.UserPresentReceiver;

import mobi.uclean.R;

/**
 * Main-screen activity component. The ready flag starts true and is cleared only at the end of the
 * start callback, so every handler that checks it does nothing until setup has finished.
 */
public final class MainComponent extends ActivityComponent {
    final ActivityBase activity;
    MainRootView rootView;
    private boolean exitArmed = false;
    private long lastBackPressTime = 0L;
    boolean ready = true;

    public MainComponent(ActivityBase owner) {
        super(owner, RalrelinProcess.class);
        activity = owner;
    }

    @Override
    protected final void onPreviousAttached(ActivityController previous) {
        super.onPreviousAttached(previous);
        // Android accepts window features only before content is set, so this request comes first.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final MainController controller = new MainController(activity);
        // Once started, the callback sets up services, initializes whatever rootView holds at that
        // moment, starts the daemon and only then clears ready.
        controller.start(this, AppContext.getCurrentActivity().getIntent(), new Runnable() {

            @Override
            public final void run() {
                controller.setupServices();
                controller.initialize(rootView);
                DaemonModule.ensureStarted();
                ready = false;
            }
        });
        // The file at this path is created in onResume and deleted here and in onStop, so it
        // exists only between resume and stop.
        FileUtils.deleteRecursively(InfoHelper.getBgFilePath());
    }

    /**
     * An unset entry (-1) falls back to scene 1. Returns true only when the entry is 30, which
     * PageFactory maps to GuideTogglePage.
     */
    public final boolean attachRootView(ViewGroup parent) {
        int entry = resolveEntryId(AppContext.getCurrentActivity().getIntent());
        PooledMap args = PooledMap.obtain().put(50, AppContext.getCurrentActivity().getIntent());
        // With an explicit entry, MainScene is placed beneath the top so it is there when the
        // entry page is left.
        if (entry != -1) {
            InstanceCache.getInstance(PageFactory.class).insertBeforeTop(InstanceCache.getInstance(MainScene.class));
        }
        rootView = new MainRootView(activity, entry == -1 ? 1 : entry, args);
        parent.addView(rootView, new ViewGroup.LayoutParams(-1, -1));
        return entry == 30;
    }

    @Override
    protected final void onIntent(Intent intent) {
        // New intents are ignored until setup completes.
        if (ready) {
            return;
        }
        super.onIntent(intent);
        int entry = resolveEntryId(intent);
        // A page is pushed only for a real entry that differs from the current scene; otherwise
        // the router's page-event listener is removed.
        if (entry != -1 && entry != rootView.getSceneState()) {
            PooledMap args = PooledMap.obtain();
            args.put(50, intent);
            InstanceCache.getInstance(PageFactory.class).pushWithCallback(null, entry, args);
        } else
            InstanceCache.getInstance(MainRouter.class).detach();
        InstanceCache.getInstance(MainRouter.class).reportEnter();
    }

    /**
     * Stores the entry_id and entry_from extras in the router and returns the entry, or -1 when
     * there is none.
     */
    private static int resolveEntryId(Intent intent) {
        InstanceCache.getInstance(MainRouter.class).setPendingEntry(-1, -1);
        int from = intent.getIntExtra("entry_id", -1);
        InstanceCache.getInstance(MainRouter.class).setPendingEntry(from, intent.getIntExtra("entry_from", -1));
        // Without an explicit entry, the guide (30) is shown once, and only when the version
        // change is 2 or 4, the API level is 11 or higher, the guide has not been shown yet and
        // the notification toggle is off. The flag is written at once, so later launches skip the
        // guide.
        if (from == -1) {
            boolean showed = PrefsUtils.getDefaultBoolean("toggle_guide_shown");
        	boolean enabled = PrefsUtils.getBoolean("QuickSettings", "setting_notification_toggle", false);
            if ((App.getVersionChange() == App.VERSION_CHANGE_UPGRADED_VERSION || App.getVersionChange() == App.VERSION_CHANGE_INITIAL_LAUNCH) && SdkVersion.atLeast(11) && !showed && !enabled) {
                from = 30;
                PrefsUtils.putDefaultBoolean("toggle_guide_shown", true);
            }
        }
        return from;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (ready) {
            return;
        }
        Log2.logEventWithArgs("main.info", "session.on.start", "Main");
        // Only one of the two delayed tasks is posted, 5000 ms after start.
        if (RateDialogHelper.shouldShow())
            MainLooperScheduler.postDelayed(uxPageTask, 5000);
        else
            MainLooperScheduler.postDelayed(quickTask, 5000);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Shortcuts are refreshed only after version change 2 or 4, and only while no UX page is
        // showing.
        if (!PrefsUtils.getDefaultBoolean("showing_ux_page")
                && (App.getVersionChange() == App.VERSION_CHANGE_INITIAL_LAUNCH || App.getVersionChange() == App.VERSION_CHANGE_UPGRADED_VERSION)) {
            ShortcutHelper.prepareShortcuts();
            ShortcutHelper.applyShortcuts();
        }
        UserPresentReceiver.unregister(activity);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Key 0 is true on stop and false on resume. The map is recycled right after the call, so
        // the listener must not hold on to it.
        PooledMap hash = PooledMap.obtain().put(0, true);
        RootShell.updateForeground(hash);
        hash.recycle();
        if (rootView != null)
            rootView.onShow();
        FileUtils.deleteRecursively(InfoHelper.getBgFilePath());
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (ready) {
            return;
        }
        PooledMap hash = PooledMap.obtain().put(0, false);
        RootShell.updateForeground(hash);
        hash.recycle();
        if (rootView != null)
            rootView.onHide();
        FileUtils.touch(InfoHelper.getBgFilePath());
        MainLooperScheduler.removeCallbacks(quickTask);
        MainLooperScheduler.removeCallbacks(uxPageTask);
    }

    @Override
    protected final void onResultReceived(int requestCode, int resultCode) {
        if (ready) {
            return;
        }
        rootView.onSceneEvent(requestCode, resultCode);
    }

    @Override
    public final boolean onKeyPressed(int keyCode, KeyEvent keyEvent) {
        // Before setup, keys are not consumed and do not reach super.
        if (ready) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is offered first to the router's pending action, then to the root view, then to
            // the double-press exit. Repeats from a held key fall through to super.
            if (InstanceCache.getInstance(MainRouter.class).dispatchPending())
                return true;
            else if (rootView.handleBack())
                return true;
            else if (keyEvent.getRepeatCount() == 0) {
                long remain = System.currentTimeMillis();
                // A second press within 3000 ms of the last toast finishes the activity. Example:
                // a press at 0 ms shows the toast, and one at 2500 ms exits; one at 3500 ms
                // instead shows the toast again and restarts the window.
                if (exitArmed && remain - lastBackPressTime < 3000) {
                    activity.finish();
                } else {
                    lastBackPressTime = remain;
                    Toast.makeText(activity, R.string.app_back_tips, Toast.LENGTH_SHORT).show();
                    exitArmed = true;
                }
                return true;
            }
        }
        return super.onKeyPressed(keyCode, keyEvent);
    }

    @Override
    protected final void onDestroy() {
        // The daemon is always stopped; the remaining shutdown is skipped while a UX page is
        // showing.
        DaemonModule.stop();
        if (!PrefsUtils.getDefaultBoolean("showing_ux_page")) {
            Log2.endSession(activity);
            InstanceCache.getInstance(AutoExecutorClient.class).requestStop();
            InstanceCache.getInstance(AutoExecutorClient.class).disconnect();
            RootChecker.markGuideNotShown();
        }
        super.onDestroy();
    }

    private Runnable quickTask = new Runnable() {
        @Override
        public final void run() {
            UpgradeChecker.checkUpgradeAuto(activity);
        }
    };

    private Runnable uxPageTask = new Runnable() {
        @Override
        public final void run() {
            // The map is recycled once tryShow returns, so it must not be kept beyond that call.
            PooledMap hash = PooledMap.obtain().put(2, 3);
            RateDialogHelper.tryShow(activity, hash);
            hash.recycle();
        }
    };
}
