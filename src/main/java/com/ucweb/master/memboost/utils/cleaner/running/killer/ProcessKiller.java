/*
 * Base for the ways of killing selected processes; subclasses run kill on a task and report
 * through the public listener field.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer;

import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;

import java.util.List;

public abstract class ProcessKiller {
    public KillListener listener;

    /**
     * Wraps the listener so that its callbacks reach it on the main thread; passing null clears
     * it.
     */
    public final void setListener(final KillListener listener) {
        this.listener = listener == null ? null : new CallbackDispatcher(
                this, listener);
    }

    public abstract void startKill();

    public abstract void kill(List<RunningProcess> processes);

    public abstract int getType();
}
