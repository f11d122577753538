/*
 * Callbacks a process killer reports through: the start of a run, each killed process, and the
 * end.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer;

import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;

public interface KillListener {
    void onStart();

    void onProcessKilled(RunningProcess killed);

    void onFinish();
}
