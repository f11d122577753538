/*
 * One-way switch for task callbacks. Once disabled, every job is dropped. While enabled, a job
 * goes to the task's handler, else its user executor, else the shared thread pool.
 */
package com.ucweb.base.async;

final class PostGate {

    private boolean disabled;

    public final void disable() {
        disabled = true;
    }

    public final void postIfEnabled(AsyncTask2 task, Runnable job) {
        if (!disabled) {
            if (task.handler != null) {
                task.handler.post(job);
            } else if (task.userExecutor != null) {
                task.userExecutor.execute(job);
            } else {
                AsyncTask2.THREAD_POOL_EXECUTOR.execute(job);
            }
        }
    }
}
