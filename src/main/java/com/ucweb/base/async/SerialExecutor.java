/*
 * Serializes Runnables onto the shared platform pool. Each command is wrapped so that when it
 * finishes, normally or by throwing, the next queued command is handed to the pool.
 */
package com.ucweb.base.async;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its commands one at a time, in submission order, on {@link #THREAD_POOL}. Each instance
 * keeps its own queue.
 */
final class SerialExecutor implements Executor {

    /** The platform's shared pool of background threads. */
    static final Executor THREAD_POOL = android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    private Runnable active;

    @Override
    public final synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            @Override public void run() {
                try {
                    command.run();
                } finally {
                    // Runs in finally, so a command that throws still passes control to the next
                    // one.
                    scheduleNext();
                }
            }
        });
        // Only starts the chain when nothing is running; otherwise the running task's finally
        // block picks this one up later.
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            THREAD_POOL.execute(active);
        }
    }
}
