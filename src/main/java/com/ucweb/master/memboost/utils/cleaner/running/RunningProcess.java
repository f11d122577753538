/*
 * Wraps a process record for a list of running apps. It forwards package, pid and memory queries
 * to the record and adds a selection flag, plus a label and icon loaded lazily from the package
 * manager. Selection changes are reported to one optional listener.
 */
package com.ucweb.master.memboost.utils.cleaner.running;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.event.Listener;
import com.ucweb.master.memboost.utils.cleaner.ProcessRecord;

public final class RunningProcess {
    private ProcessRecord processRecord;
    private String             label;
    private Drawable           icon;

    private boolean            selected;
    private Listener<RunningProcess, Boolean> listener;

    public RunningProcess(final ProcessRecord processRecord) {
        this.processRecord = processRecord;
    }

    public final String getPackageName() {
        return processRecord.getPackageName();
    }

    public final int getFirstPid() {
        return processRecord.getFirstPid();
    }

    /**
     * Converts the record's pid list to an int array on each call.
     */
    public final int[] getPids() {
        return processRecord.getPids().toArray();
    }

    public final long getMemory() {
        return processRecord.getMemory();
    }

    /**
     * Label and icon are loaded on first use, so the package manager is queried only when a value
     * is needed.
     */
    public final String getLabel() {
        loadAppInfo();
        return label;
    }

    public final Drawable getIcon() {
        loadAppInfo();
        return icon;
    }

    private void loadAppInfo() {
        // Returns early once both values are cached; if either is still null, the lookup runs
        // again on the next call.
        if (processRecord == null || (icon != null && label != null)) {
            return;
        }
        final PackageManager packageManager = AppContext
                .getPackageManager();
        try {
            final ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(processRecord.getPackageName(),
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfo != null) {
                label = applicationInfo.loadLabel(packageManager).toString()
                        .trim();
                icon = applicationInfo.loadIcon(packageManager);
            }
        } catch (Exception e) {
            label = processRecord.getPackageName();
        }
    }

    public final void setListener(
            Listener<RunningProcess, Boolean> listener) {
        this.listener = listener;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Notifies the listener only when the value actually changes, so setting the same value twice
     * fires just one event.
     */
    public final void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            if (listener != null) {
                this.listener
                        .onEvent(this, 1, this.selected);
            }
        }
    }

}
