package com.ucweb.master.boostbox.process;

import android.app.ActivityManager.RunningAppProcessInfo;

import com.ucweb.base.AppContext;

final class AppProcessIterator extends ProcessIterator {
    final ProcessScanner processScanner;

    public AppProcessIterator(ProcessScanner scanner) {
        super(scanner);
        this.processScanner = scanner;
        // The process list is fetched once per scanner and reused by later iterators.
        if (scanner.runningAppProcesses == null) {
            scanner.runningAppProcesses = AppContext.getActivityManager().getRunningAppProcesses();
        }
        this.iterator = scanner.runningAppProcesses.iterator();
    }

    @Override
    public final String getProcessName() {
        return ((RunningAppProcessInfo) this.current).processName;
    }

    @Override
    public final String getPackageName() {
        // The first entry of pkgList is the same key ProcessRecord.recordProcess stores, so map
        // lookups match the stored name.
        return ((RunningAppProcessInfo) this.current).pkgList[0];
    }

    /**
     * A further process of an already recorded package adds its pid to that record.
     */
    @Override
    public final void attachExisting(Object obj) {
        ((ProcessRecord) obj).attachProcess((RunningAppProcessInfo) this.current);
    }

    @Override
    public final void recordNew(Object obj) {
        ((ProcessRecord) obj).recordProcess((RunningAppProcessInfo) this.current);
    }
}
