/*
 * Holds memory and storage byte counts that a StorageTask fills on a background thread. refresh
 * zeroes the values, starts a new task and dispatches event 1 at once. Event 2 comes from
 * notifyLoaded after the task has written the fields, so readers see zeros between the two events.
 */
package com.ucweb.master.main.page.storage;

import com.ucweb.ui.gate.DataGate;

public final class StorageStats extends DataGate
{
    long externalFree;
    long externalTotal;
    long internalFree;
    long internalTotal;
    private StorageTask task;

    public final void refresh()
    {
        externalTotal = 0L;
        externalFree = 0L;
        internalFree = 0L;
        internalTotal = 0L;
        task = new StorageTask(this);
        task.execute(new Object[0]);

        dispatch(1, null);
    }

    public final long getExternalTotal()
    {
        return externalTotal;
    }

    public final long getExternalFree()
    {
        return externalFree;
    }

    public final long getInternalFree()
    {
        return internalFree;
    }

    public final long getInternalTotal()
    {
      return internalTotal;
    }

    // Called by the background task once all values are filled in.
    void notifyLoaded()
    {
        dispatch(2, null);
    }
}
