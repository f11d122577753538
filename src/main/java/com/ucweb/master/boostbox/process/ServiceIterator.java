package com.ucweb.master.boostbox.process;

import android.app.ActivityManager.RunningServiceInfo;

import com.ucweb.base.AppContext;

final class ServiceIterator extends ProcessIterator {
    final ProcessScanner processScanner;

    public ServiceIterator(ProcessScanner scanner) {
        super(scanner);
        this.processScanner = scanner;
        // The service list is fetched once per scanner, capped at 1000 entries, and reused.
        if (scanner.runningServices == null) {
            scanner.runningServices = AppContext.getActivityManager().getRunningServices(1000);
        }
        // A null list leaves the iterator null, so advance returns false immediately.
        if (scanner.runningServices != null) {
            this.iterator = scanner.runningServices.iterator();
        }
    }

    @Override
    public final String getProcessName() {
        return ((RunningServiceInfo) this.current).process;
    }

    @Override
    public final String getPackageName() {
        // Keyed by the package of the service component.
        return ((RunningServiceInfo) this.current).service.getPackageName();
    }

    @Override
    public final void attachExisting(Object obj) {
        ((ProcessRecord) obj).attachService((RunningServiceInfo) this.current);
    }

    @Override
    public final void recordNew(Object obj) {
        ((ProcessRecord) obj).recordService((RunningServiceInfo) this.current);
    }
}
