/*
 * Runs one wrapped task once per pending param, resetting it between steps, and publishes each
 * non-null step result as progress. The sequence ends with finish(null) when the params run out,
 * or with finish(result) on cancellation or when a FlaggedTask's switch is on. The iterator is
 * consumed as it goes, so a sequence runs once.
 */
package com.ucweb.base.async;

import android.os.Looper;

import com.ucweb.base.collect.ArrayIterator;

import java.util.Iterator;

/**
 * 串行任务.
 * NOTE: 对每个待处理参数依次执行同一个任务, 每一步的结果作为进度发布.
 */
public final class SerialTask<Param, Result> extends AsyncTask2 {

    private final Iterator<Param> pendingParams;
    final AsyncTask2<Param, Void, Result> task;

    public SerialTask(Param[] params, AsyncTask2<Param, Void, Result> task) {
        this(new ArrayIterator<Param>(params), task);
    }

    public SerialTask(Iterable<Param> pendingParams, AsyncTask2<Param, Void, Result> task) {
        this(pendingParams.iterator(), task);
    }

    private SerialTask(Iterator<Param> pendingParams, AsyncTask2<Param, Void, Result> task) {
        this.pendingParams = pendingParams;
        this.task = task;
    }

    @Override protected final void doInBackground(Object param) {
        runNext();
    }

    public void runNext() {
        if (!pendingParams.hasNext()) {
            finish(null);
            return;
        }

        // reset rejects a running task. Its new TaskState comes from this thread, so a step shares
        // this task's cancellation only when runNext runs inside this task's doInBackground.
        AsyncTask2<Param, Void, Result> next = task.reset();
        // Set directly because execute() with no argument keeps the stored param.
        next.param = pendingParams.next();
        next.setResultCallback(stepCallback).execute();
    }

    /**
     * Field initializers run before the constructor body, so this is set before any step can run.
     */
    private ResultCallback<Result> stepCallback = new ResultCallback<Result>() {
        @Override public final void onResult(Result result) {
            // stop when cancelled, or when an enabled FlaggedTask asks to end the sequence
            if (isCancelRequested()
                    || (task instanceof FlaggedTask && ((FlaggedTask) task).isEnabled())) {
                finish(result);
                return;
            }

            if (result != null) {
                publishProgress(result);
            }

            // When the callback runs on a looper thread, the next step moves to the thread pool;
            // otherwise it runs inline.
            if (Looper.myLooper() != null) {
                THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override public void run() {
                        SerialTask.this.runNext();
                    }
                });
            } else {
                SerialTask.this.runNext();
            }
        }
    };
}
