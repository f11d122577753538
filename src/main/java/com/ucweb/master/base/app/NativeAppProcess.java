/*
 * Process-level base class. On the first foreground call it does the one-time native setup, then
 * it gives subclasses two hooks: onInit() runs once after loading, and onDailyTick() runs on every
 * foreground call and again every 24 hours through a main-looper task that posts itself again.
 */
package com.ucweb.master.base.app;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.app.AppListener;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.breakpad.report.CrashReporter;
import com.ucweb.master.base.log.Log2;

import org.chromium.base.library_loader.LibraryLoadException;
import org.chromium.base.library_loader.LibraryLoader;

/**
 * The process listener of a process that uses native libraries. When the process first comes to
 * the foreground it loads its libraries, then calls onInit(); onDailyTick() runs at each start
 * and once a day while the process runs. Uncaught exceptions go to the crash reporter.
 */
public abstract class NativeAppProcess extends AppListener {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final String[] libraries;
    /**
     * Set before loading, so a failed load is not retried on later foreground calls.
     */
    private boolean initialized;

    private final Runnable dailyTick = new Runnable() {
        @Override
        public void run() {
            onDailyTick();
            // Posts itself again, so one call keeps the tick going until its callbacks are
            // removed.
            MainLooperScheduler.postDelayed(this, DAY_MILLIS);
        }
    };

    protected NativeAppProcess(int processType, String[] libraries) {
        this.libraries = libraries;
    }

    @Override
    protected void onForeground() {
        if (!initialized) {
            initialized = true;
            try {
                LibraryLoader.ensureInitialized(AppContext.getAppContext(), libraries);
            } catch (LibraryLoadException e) {
                // The native jobs fail when used; the rest of the process still runs.
            }
            // Log2's enable flag follows the anonymous-statistics setting, which defaults to on.
            Log2.setEnabled(PrefsUtils.getBoolean("QuickSettings", "setting_anonymous_statistics", true));
            onInit();
        }
        // The scheduler drops pending tasks when the app exits, so the tick restarts here.
        MainLooperScheduler.removeCallbacks(dailyTick);
        // Because the pending callback was removed just above, only one tick chain exists; without
        // the removal, each foreground call would add another daily chain.
        dailyTick.run();
    }

    @Override
    protected void onUncaughtException(Thread thread, Throwable exception) {
        CrashReporter.reportException(exception);
    }

    protected void onInit() {
    }

    protected void onDailyTick() {
    }
}
