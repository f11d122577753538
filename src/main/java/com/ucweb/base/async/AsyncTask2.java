/*
 * Runs doInBackground on an executor, which is serial by default. doInBackground signals
 * completion itself by calling finish. Completion and progress callbacks go through a static
 * PostGate to the creating thread's looper, else the user executor, else the shared thread pool;
 * the gate is replaced when the app state reaches 6. A ThreadLocal lets tasks created inside a
 * running task share its TaskState, so cancelling the outer task also cancels them. Status runs 0
 * available, 1 running, then 2 cancelled or 3 completed, and reset makes a task available again.
 */
package com.ucweb.base.async;

import android.os.Handler;
import android.os.Looper;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.Preconditions;
import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.collect.event.BasicSubscription;
import com.ucweb.base.collect.event.Condition;
import com.ucweb.base.collect.event.Signal;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * 异步任务流程分解封装, 用户保留对执行过程的控制能力.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class AsyncTask2<Param, Progress, Result> implements Condition {

    private static final int AVAILABLE = 0x0;
    private static final int COMPLETED = 0x3;
    private static final int CANCELLED = 0x2;

    /** Fallback executor for callbacks when there is neither a handler nor a user executor. */
    public static final Executor THREAD_POOL_EXECUTOR = SerialExecutor.THREAD_POOL;

    /** Default executor for tasks. */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    // An already completed task with no work, returned where nothing has to run.
    public static final AsyncTask2 emptyTask;

    /**
     * Cancellation state of the task running on the current thread; tasks created there share it.
     */
    static final ThreadLocal<TaskState> currentTaskState = new ThreadLocal<TaskState>();

    /** Handler of the creating thread's looper; callbacks are posted to it when present. */
    final Handler handler;

    // Signalled with Signal.fireOn as the last step of completion, after every callback.
    BasicSubscription releaser;
    ResultCallback<Result> resultCallback;

    private Executor executor;
    Executor userExecutor;

    // Read at each post, so callbacks issued after a reset use the fresh gate.
    static PostGate sDispatcher = new PostGate();

    Consumer<Progress> progressCallback;
    Consumer<AsyncTask2> finishCallback;

    private final FutureTask<Result> worker;

    TaskState taskState;

    // Kept across reset, and overwritten only by a non-null argument to execute.
    Param param;
    Result result;

    /**
     * The current status of this task.
     */
    volatile int status = AVAILABLE;

    private static final StateObserver sLifecycleListener = new StateObserver() {
        @Override
        public final void onStateChanged(int state) {
            // The old gate is disabled and a new, enabled one takes its place.
            if (state == 6) {// reset on destroy
                sDispatcher.disable();
                sDispatcher = new PostGate();
            }
        }
    };

    static {
        // Registered once, when the class loads.
        App.appState.getObservers().push(sLifecycleListener);

        // An already completed task with no work, returned where nothing has to run.
        emptyTask = new AsyncTask2() {
            @Override protected void doInBackground(Object param) {
            }
        };
        // Since the status is completed, test() is true and setResultCallback calls back at once
        // with a null result.
        emptyTask.status = COMPLETED;
    }

    protected static boolean isTaskEnabled() {
        return true;
    }

    public AsyncTask2() {
        this(Looper.myLooper(), SERIAL_EXECUTOR);
    }

    public AsyncTask2(Executor executor) {
        this(Looper.myLooper(), executor);
    }

    private AsyncTask2(Looper looper, Executor executor) {
        // No looper means callbacks go to executors; the main looper reuses the scheduler's
        // handler; any other looper gets its own Handler.
        this.handler = looper == null
                ? null
                : looper == Looper.getMainLooper()
                ? MainLooperScheduler.getHandler()
                : new Handler(looper);

        this.executor = executor;

        initTaskState();

        worker = new FutureTask<Result>(
                new Callable<Result>() {
                    @Override
                    public Result call() {
                        // Set on the executor thread and not restored after the work ends.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        // The outer state is restored in finally, so a task run nested on this
                        // thread does not change the outer task's state.
                        TaskState previousState = currentTaskState.get();
                        currentTaskState.set(taskState);

                        try {
                            // A TaskCancelledException ends doInBackground and finishes the task
                            // with null. Any other exception reaches done().
                            AsyncTask2.this.doInBackground(param);
                        } catch (TaskCancelledException e) {
                            finish(null);
                        } finally {
                            currentTaskState.set(previousState);
                        }
                        // The callable's value is discarded; results reach callers only through
                        // finish.
                        return null;
                    }
                }) {
            @Override
            public void run() {
                // runAndReset sets no result on normal completion, so done() runs only after an
                // exception or a cancellation, and the FutureTask can run again after reset.
                super.runAndReset();
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException ignored) {
                } catch (ExecutionException e) {
                    // An exception thrown from doInBackground is passed to Preconditions.rethrow
                    // from inside done().
                    Preconditions.rethrow(e);
                } catch (CancellationException e) {
                }
            }
        };
    }

    private void initTaskState() {
        TaskState taskState = currentTaskState.get();
        this.taskState = taskState == null ? new TaskState() : taskState;
    }

    /**
     * @param param The parameters of the task.
     */
    protected abstract void doInBackground(Param param);

    /**
     * @param result The result of the operation computed by {@link #doInBackground}.
     */
    public Result finish(final Result result) {

        // The status changes inside the posted job, so test() stays false until that job runs on
        // the callback thread.
        Runnable postTask = new Runnable() {
            @Override public void run() {
                status = isCancelRequested() ? CANCELLED : COMPLETED;

                AsyncTask2.this.result = result;
                AsyncTask2.this.onPostExecute(result);

                if (AsyncTask2.this.finishCallback != null) {
                    AsyncTask2.this.finishCallback.accept(AsyncTask2.this);
                }

                if (AsyncTask2.this.resultCallback != null) {
                    AsyncTask2.this.resultCallback.onResult(result);
                }

                Signal.fireOn(releaser);
            }
        };

        // If the gate is disabled, no callback runs and the status stays as it was.
        sDispatcher.postIfEnabled(this, postTask);

        // Returned at once, before any callback has run.
        return result;
    }

    /**
     * Called before the task is handed to its executor.
     */
    protected void onPreExecute() {
    }

    /**
     * Called with the result once the task has finished.
     */
    protected void onPostExecute(Result result) {

    }

    /**
     * Called for each progress value published by {@link #publishProgress}.
     */
    protected void onProgressUpdate(Progress progressUpdate) {
    }

    @Override
    public final boolean test() {
        return status == COMPLETED ||
                status == CANCELLED;
    }

    public final boolean canExecute() {
        return status == AVAILABLE || test();
    }

    public final boolean cancel() {
        // Any task sharing this TaskState sees the cancellation. A task that is already running
        // keeps going unless its doInBackground checks isCancelRequested or throws
        // TaskCancelledException.
        taskState.cancel();

        // finish the task immediately if it has not been started before.
        if (status == AVAILABLE) {
            // An unstarted task completes with null, and the posted job sets its status to
            // CANCELLED.
            finish(null);
        }

        return true;
    }

    public final boolean isCancelRequested() {
        return taskState.isCancelled();
    }

    public final AsyncTask2<Param, Progress, Result> setProgressCallback(Consumer<Progress> progressCallback) {
        this.progressCallback = progressCallback;
        return this;
    }

    /**
     * set a result listener.
     * NOTE: 若任务已经结束, 回调会立即以已有结果执行.
     *
     * @param callback ResultCallback<Result>{@link ResultCallback}
     */
    public final AsyncTask2<Param, Progress, Result> setResultCallback(ResultCallback<Result> callback) {
        // A pending task keeps one callback, and a later call replaces it. A finished task calls
        // the callback at once with the stored result.
        if (status != COMPLETED && status != CANCELLED) {
            this.resultCallback = callback;
        } else if (callback != null) {
            callback.onResult(result);
        }
        return this;
    }

    public final AsyncTask2<Param, Progress, Result> execute(Param param) {
        // A cancelled state skips execution and only posts finish(null); the status stays 0 until
        // that job runs.
        if (this.taskState.isCancelled()) {
            finish((Result) null);
        } else {
            executeOn(this.executor, param);
        }

        return this;
    }

    public final AsyncTask2<Param, Progress, Result> execute() {
        if (this.taskState.isCancelled()) {
            finish((Result) null);
        } else {
            // Passing null keeps any param stored earlier; SerialTask sets param directly and then
            // calls this method.
            executeOn(this.executor, (Param) null);
        }

        return this;
    }

    private AsyncTask2<Param, Progress, Result> executeOn(Executor exec, Param param) {
        // Only an available task proceeds. Running, completed and cancelled tasks are reported
        // through Preconditions.rethrow.
        switch (status) {
            case AVAILABLE:
                break;
            case 1://RUNNING
                Preconditions.rethrow(new IllegalStateException("Cannot execute task: the task is already running."));
                break;
            case CANCELLED:
            case COMPLETED:
                Preconditions.rethrow(new IllegalStateException("Cannot execute task: the task has already been executed " +
                        "(a task can be executed only once)"));
                break;
            default:
                break;
        }

        status = 1;//RUNNING

        // Runs on the calling thread before the work is submitted.
        onPreExecute();

        if (param != null) {
            this.param = param;
        }

        exec.execute(this.worker);

        return this;
    }

    // Takes a new TaskState from the current thread, so a cancellation from the earlier run is
    // dropped unless the thread's running task shares it.
    public final AsyncTask2<Param, Progress, Result> reset() {
        if (status == 1) {// RUNNING
            Preconditions.rethrow(new IllegalStateException("Cannot reset a running task !"));
        }

        status = AVAILABLE;
        initTaskState();
        return this;
    }

    /**
     * call this method to update any state of the progress
     *
     * @param progressUpdate Any states of the progress
     */
    protected final void publishProgress(final Progress progressUpdate) {
        // Progress published after cancellation is dropped. Otherwise onProgressUpdate runs first,
        // then progressCallback, on the callback thread.
        if (!taskState.isCancelled()) {
            Runnable progressTask = new Runnable() {
                @Override
                public void run() {
                    AsyncTask2.this.onProgressUpdate(progressUpdate);

                    if (AsyncTask2.this.progressCallback != null) {
                        AsyncTask2.this.progressCallback.accept(progressUpdate);
                    }
                }
            };

            sDispatcher.postIfEnabled(this, progressTask);
        }
    }
}//class AsyncTask2
