/*
 * Cancellation flag shared by a task and the tasks created while it runs. cancel allocates a
 * TaskFlag on first use and sets it; isCancelled reports false until then.
 */
package com.ucweb.base.async;

/* package */ final class TaskState {

    private TaskFlag state = null;

    public TaskState() {
        if (AsyncTask2.isTaskEnabled()) {
            state = null;
        }
    }

    /**
     * Synchronized, so concurrent cancels allocate only one flag.
     */
    public final synchronized void cancel() {
        if (state == null) {
            state = new TaskFlag();
        }
        state.value = true;
    }

    public final boolean isCancelled() {
        return state == null ? false : state.value;
    }
}
