/*
 * Groups one package's processes: it keeps the package name, the pids seen for it and their summed
 * memory, plus finished and skipped flags that callers read. The constructor stores the first pid,
 * so the pid list is never empty and getFirstPid always has an element to return.
 */
package com.ucweb.master.memboost.utils.cleaner;

import com.ucweb.base.model.IntList;

public final class ProcessRecord {
    private final String packageName;
    private long         memory;
    private IntList      pids     = new IntList();
    private boolean      finished = false;
    private boolean      skipped  = false;

    public ProcessRecord(final String packageName, final int pid,
                         final long memory) {
        this.packageName = packageName;
        this.memory = memory;
        pids.add(pid);
    }

    public final String getPackageName() {
        return packageName;
    }

    public final int getFirstPid() {
        return pids.get(0);
    }

    /**
     * Returns false and leaves the memory unchanged when the pid is already recorded, so adding
     * pid 12 twice counts its memory only once.
     */
    public final boolean addPid(final int pid, final long memory) {
        if (pids.contains(pid)) {
            return false;
        }
        pids.add(pid);
        this.memory += memory;
        return true;
    }

    public final long getMemory() {
        return memory;
    }

    public final void setMemory(final long memory) {
        this.memory = memory;
    }

    /**
     * Returns the field itself, so changes made through the returned list affect this record.
     */
    public final IntList getPids() {
        return pids;
    }

    public final void markFinished() {
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isSkipped() {
        return skipped;
    }

}
