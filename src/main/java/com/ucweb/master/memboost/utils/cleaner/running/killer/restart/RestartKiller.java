/*
 * Kills processes through ActivityManager package restarts, running a new RestartTask for each
 * kill call and cancelling the latest one from startKill.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer.restart;

import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.memboost.utils.cleaner.running.killer.ProcessKiller;

import java.util.List;

public final class RestartKiller extends ProcessKiller {
    private RestartTask task;

    /**
     * Returns 1, which tells this killer apart from the force-stop killer, which returns 2.
     */
    @Override public final int getType() {
        return 1;
    }

    @Override public final void kill(final List<RunningProcess> processes) {
        task = new RestartTask(this);
        task.execute(processes);
    }

    @Override public final void startKill() {
        if (task != null) {
            task.cancel();
        }
    }
}
