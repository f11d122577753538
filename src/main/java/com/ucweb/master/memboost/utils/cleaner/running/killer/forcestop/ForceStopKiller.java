/*
 * Kills processes by force-stopping their packages and then killing their pids from a root shell,
 * using a new ForceStopTask for each kill call.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer.forcestop;

import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.memboost.utils.cleaner.running.killer.ProcessKiller;

import java.util.List;

public final class ForceStopKiller extends ProcessKiller {

    private ForceStopTask task;

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final void kill(final List<RunningProcess> processes) {
        // Replaces the previous task reference, so startKill only reaches the most recent run.
        task = new ForceStopTask(this);
        task.execute(processes);
    }

    @Override
    public final void startKill() {
        if (task != null) {
            task.cancel();
        }
    }

}
