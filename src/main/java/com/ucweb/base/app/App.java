/*
 * Derives one process-wide app state, numbered 1 to 6, from two sources: activity controllers
 * reporting their lifecycle, and other components reporting that they appeared or went away. The
 * app is foreground while there is a current activity controller or any visible component.
 * Foreground and exit transitions persist a recent flag and the version code in shared preferences
 * named after the process, and they call a single AppListener. Configuration and memory callbacks
 * are rebroadcast through a weak event source. All state is static and shared by every caller.
 */
package com.ucweb.base.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.WeakEventSource;
import com.ucweb.base.platform.Reflect;
import com.ucweb.base.platform.StringUtils;

import java.util.ArrayList;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    /** 系统回调通知事件 */
    public static final int EVENT_ON_CONFIGURATION_CHANGE = 0x01;
    public static final int EVENT_ON_TRIM_MEMORY = 0x02;
    public static final int EVENT_ON_LOW_MEMORY = 0x03;

    public static final AppState appState = new AppState();
    /** The name callers reach the app state under. */
    public static final AppState instance = appState;

    /**
     * Controllers in the order they reported state 1; the last entry becomes current when the
     * current controller is destroyed.
     */
    private static final ArrayList<ActivityController> activeComponents = new ArrayList<ActivityController>();
    /**
     * Non-activity components that keep the app in the foreground while no activity controller is
     * current.
     */
    private static final ArrayList<AppComponent> visibleComponents = new ArrayList<AppComponent>();

    public static final WeakEventSource<App, Object> eventDispatcher = new WeakEventSource<App, Object>();
    /**
     * Set once by initCallbacks and used by every later transition and by the uncaught-exception
     * handler.
     */
    static AppListener callbacks;

    private static ActivityController currentComponent;

    private static String packageName;
    private static String versionName;
    private static String processName;

    static {
        // Installed when the class loads. The listener is notified first, then the process is
        // killed whether or not a listener exists.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (callbacks != null) {
                    callbacks.onUncaughtException(thread, ex);
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Resets the tracking lists, the cached flags and the scheduler, then stores the application
     * context so the later lookups through AppContext work.
     */
    @Override public void onCreate() {
        AppContext.setCurrentActivity(null);
        App.currentComponent = null;
        App.activeComponents.clear();
        App.visibleComponents.clear();
        App.eventDispatcher.clear();

        App.appState.getObservers().clear();
        // Set directly rather than through onAppState, so no listener fires and the first
        // foreground transition starts from 6.
        App.appState.setState(6);
        App.savedRecentFlag = -1;
        App.recentFlag = -1;
        App.versionChange = VERSION_CHANGE_AS_BEFORE;
        App.savedVersionCode = -1;

        MainLooperScheduler.cancelPending();
        AppContext.setAppContext(getApplicationContext());
    }

    /**
     * The first non-null class is instantiated by reflection and kept. Later calls must pass that
     * same class or the assertion fails; a null class changes nothing.
     */
    static void initCallbacks(Class<? extends AppListener> callbacksClass) {
        if (callbacksClass != null) {
            AppListener p = App.callbacks;
            if (p == null) {
                // Java evaluates the argument before the call, so the assignment happens whatever
                // assertThat does with the condition.
                Preconditions.assertThat((App.callbacks = Reflect.newInstance(callbacksClass)) != null, "");
            } else {
                Preconditions.assertThat(p.getClass() == callbacksClass, "");
            }
        }
    }

    public static ActivityController getCurrentComponent() {
        return App.currentComponent;
    }

    private static void setCurrentComponent(ActivityController component) {
        if (App.currentComponent != component) {
            App.currentComponent = component;
            AppContext.setCurrentActivity(component != null ? component.activity : null);
        }
    }

    /**
     * Example: A is created, so the list is [A] and A is current. B is created, so the list is [A,
     * B] and B is current. When B is destroyed, A becomes current and the app state is left alone.
     * When A is then destroyed with nothing visible, current becomes null and the app gets 6.
     */
    static void onComponentState(ActivityController component, int state) {
        final ActivityController currentMC = App.currentComponent;

        if (state == 1) {
            App.activeComponents.add(component);
        } else if (state == 6) {
            App.activeComponents.remove(component);
        }

        // Creation or start makes the reporting controller current, even while another one is
        // still current.
        if ((state == 1 || state == 2)
                && component != currentMC) {
            setCurrentComponent(component);
        }

        // Only the current controller's states reach the app state, so pauses and stops of
        // background activities are ignored.
        if (component == App.currentComponent) {
            if (state == 6) {
                ActivityController nextCurrent = null;
                if (!App.activeComponents.isEmpty()) {
                    final ArrayList<ActivityController> activeList = App.activeComponents;
                    nextCurrent = activeList.get(activeList.size() - 1);
                }
                setCurrentComponent(nextCurrent);

                // Another controller or a visible component still keeps the app alive, so the
                // destroy is not propagated.
                if (App.currentComponent != null || !App.visibleComponents.isEmpty()) {
                    return;
                }
            }

            onAppState(state);
        }
    }

    /**
     * The emptiness check runs before adding and after removing, so only the first appearance and
     * the last disappearance change the app state. Duplicates are allowed; each remove drops one
     * entry.
     */
    static void onComponentVisibility(AppComponent component, boolean appeared) {

        if (appeared) {
            if (App.currentComponent == null && App.visibleComponents.isEmpty()) {
                onAppState(1);
            }

            App.visibleComponents.add(component);

        } else {
            App.visibleComponents.remove(component);

            if (App.currentComponent == null && App.visibleComponents.isEmpty()) {
                onAppState(6);
            }
        }
    }

    static void onAppState(int state) {
        // ignore transitions the state machine does not allow
        if (!StateObserver.isTransitionAllowed(appState.getState(), state)) {
            return;
        }

        // destroy is handed to the scheduler until it has been released
        if (state == 6 && !MainLooperScheduler.isReleased()) {
            MainLooperScheduler.runImmediately(new Runnable() {
                @Override public void run() {
                    onAppState(6);
                }
            });
            return;
        }

        switch (state) {
            case 1: {
                // Read before anything is written in this session, so it holds the previous
                // session's last flag; it defaults to 2 when nothing was stored.
                App.savedRecentFlag = AppContext.getSharedPreferences(getProcessName())
                        .getInt("RecentFlag", 2);
                try {
                    // If the lookup fails, the previous value is kept, which is -1 before any
                    // successful read.
                    currentVersionCode = AppContext.getPackageManager()
                            .getPackageInfo(getAppPackageName(), 0).versionCode;
                } catch (Throwable e) {
                }
                App.savedVersionCode = AppContext.getSharedPreferences(getProcessName())
                        .getInt("VersionCode", -1);
                // Example: saved 5 and current 7 gives UPGRADED and stores 7. Equal codes leave
                // versionChange at the AS_BEFORE value set in onCreate.
                if (App.currentVersionCode != App.savedVersionCode) {
                    AppContext.getSharedPreferences(getProcessName()).edit()
                            .putInt("VersionCode", App.currentVersionCode).commit();
                    if (App.savedVersionCode == -1) {
                        App.versionChange = VERSION_CHANGE_INITIAL_LAUNCH;
                    } else if (App.savedVersionCode < App.currentVersionCode) {
                        App.versionChange = VERSION_CHANGE_UPGRADED_VERSION;
                    } else if (App.savedVersionCode > App.currentVersionCode) {
                        App.versionChange = VERSION_CHANGE_DOWNGRADED_VERSION;
                    } else {
                        App.versionChange = VERSION_CHANGE_AS_BEFORE;
                    }
                }

                MainLooperScheduler.resetState();
                if (App.callbacks != null) {
                    App.callbacks.onForeground();
                }

                break;
            }

            case 5: {
                if (App.callbacks != null) {
                    App.callbacks.onBackground();
                }

                break;
            }

            case 3: {
                // Written before the state changes, whereas the flag for 4 is written after
                // setState.
                saveRecentFlag(0);
                break;
            }

            case 6: {
                saveRecentFlag(2);
                break;
            }
        }

        // Observers see the new state after the foreground, background, resume and destroy work
        // above, and before the pause flag and onExit below.
        App.appState.setState(state);

        switch (state) {
            case 4: {
                saveRecentFlag(1);
                break;
            }

            case 6: {
                if (App.callbacks != null) {
                    App.callbacks.onExit();
                }

                break;
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration cfg) {
        // Listeners get the event before the framework's own handling; the event id and the
        // payload are passed to fire.
        App.eventDispatcher.fire(this, EVENT_ON_CONFIGURATION_CHANGE, cfg);
        super.onConfigurationChanged(cfg);
    }

    @TargetApi(14)
    @Override public void onTrimMemory(int level) {
        // The trim level is boxed and passed as the event payload.
        App.eventDispatcher.fire(this, EVENT_ON_TRIM_MEMORY, level);
        super.onTrimMemory(level);
    }

    @Override public void onLowMemory() {
        App.eventDispatcher.fire(this, EVENT_ON_LOW_MEMORY, null);
        super.onLowMemory();
    }

    /**
     * The last flag written in this process, or -1 if none yet; getRecentFlag returns this value,
     * not the one read at foreground.
     */
    private static int recentFlag = -1;
    private static int savedRecentFlag = -1;

    public static int getRecentFlag() {
        return recentFlag;
    }

    // 0: resumed, 1: paused, 2: exited
    private static void saveRecentFlag(int flag) {
        // Out-of-range values and repeats of the current flag are skipped, so each real change is
        // committed exactly once.
        if (flag >= 0 && flag <= 2
                && flag != recentFlag) {
            recentFlag = flag;
            AppContext.getSharedPreferences(getProcessName()).edit().putInt("RecentFlag", flag)
                    .commit();
        }
    }

    public static int getCurrentVersionCode() {
        return currentVersionCode;
    }

    public static int getVersionCode() {
        return getCurrentVersionCode();
    }

    private static int currentVersionCode = -1;
    private static int savedVersionCode = -1;

    public final static int VERSION_CHANGE_AS_BEFORE = 1;
    public final static int VERSION_CHANGE_UPGRADED_VERSION = 2;
    public final static int VERSION_CHANGE_DOWNGRADED_VERSION = 3;
    public final static int VERSION_CHANGE_INITIAL_LAUNCH = 4;
    private static int versionChange = VERSION_CHANGE_AS_BEFORE;

    public static int getVersionChange() {
        return versionChange;
    }

    public static String getAppPackageName() {
        // Cached after the first call, which needs AppContext to be set already.
        if (packageName == null) {
            packageName = AppContext.getAppContext().getPackageName();
        }

        return packageName;
    }

    public static String getPackageName2() {
        return getAppPackageName();
    }

    public static String getVersionName() {
        if (versionName == null) {
            try {
                versionName = AppContext.getPackageManager().getPackageInfo(getAppPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            // Passed through StringUtils.nullToEmpty before caching, including when the package
            // lookup throws.
            versionName = StringUtils.nullToEmpty(versionName);
        }

        return versionName;
    }

    public static String getProcessName() {
        // Found by matching this pid among the running processes. If no entry matches, the field
        // stays null and the search runs again on the next call.
        if (processName == null) {
            int id = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) AppContext.getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == id) {
                    processName = p.processName;
                    break;
                }
            }
        }

        return processName;
    }

    /**
     * Read from the application's ApplicationInfo rather than from the running process list.
     */
    public static String getMainProcessName() {
        return AppContext.getApplicationInfo().processName;
    }
}
