package com.ucweb.master.boostbox.process;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;

/**
 * Base record for one package seen while scanning. Subclasses collect per-process data through the
 * attach and record hooks.
 */
public class ProcessRecord {
    private static final String TAG = ProcessRecord.class.getSimpleName();
       protected String packageName;

    public ProcessRecord recordProcess(RunningAppProcessInfo info) {
        // The record is keyed by the first package hosted in the process.
        this.packageName = info.pkgList[0];
        return this;
    }

    public ProcessRecord recordService(RunningServiceInfo info) {
        this.packageName = info.service.getPackageName();
        return this;
    }

    public ProcessRecord attachProcess(RunningAppProcessInfo info) {
        return this;
    }

    public ProcessRecord attachService(RunningServiceInfo info) {
        return this;
    }

    public final String getPackageName() {
        return this.packageName;
    }
}
