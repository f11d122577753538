package com.ucweb.master.boostbox.process;

import android.app.ActivityManager;
import android.text.TextUtils;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.Consumer;
import com.ucweb.master.appcontrol.AppCleaner;
import com.ucweb.master.utils.RootChecker;

import java.util.List;

public final class ProcessCleaner {
    private ProcessFinder finder;

    public ProcessCleaner(ProcessFinder finder) {
        this.finder = finder;
    }

    /**
     * Reports the summed reclaimableMemory of the selected processes, not memory measured after
     * stopping them.
     */
    public final void cleanProcesses(final String packageToClean, final Consumer<Long> callback) {
        final List<RunningProcess> list = this.finder.selectProcesses(packageToClean);
        if (list == null) {
            callback.accept(Long.valueOf(0));
            return;
        }
        RootChecker.checkRootAccess(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean suAvailable) {
                long released;
                // With root, every package goes to one forceStopPackage call as a comma-separated
                // list, e.g. "a,b," with a trailing comma.
                if (suAvailable) {
                    StringBuilder sb = new StringBuilder();
                    released = 0;
                    for (RunningProcess runningProcess : list) {
                        sb.append(runningProcess.getPackageName());
                        sb.append(",");
                        released += runningProcess.reclaimableMemory;
                    }
                    String pkgs = sb.toString();
                    final long totalReleased = released;
                    // An empty selection produces an empty string, so the total is reported
                    // without stopping anything.
                    if (TextUtils.isEmpty(pkgs)) {
                        callback.accept(Long.valueOf(totalReleased));
                        return;
                    } else {
                        AppCleaner.forceStopPackage(pkgs, new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean ok) {
                                // The total is reported whatever the stop result was.
                                callback.accept(Long.valueOf(totalReleased));
                            }
                        });
                        return;
                    }
                }
                // Without root, each package is killed separately with killBackgroundProcesses.
                ActivityManager am = AppContext.getActivityManager();
                released = 0;
                for (RunningProcess runningProcess : list) {
                    am.killBackgroundProcesses(runningProcess.getPackageName());
                    released += runningProcess.reclaimableMemory;
                }
                callback.accept(Long.valueOf(released));
            }
        });
    }
}
