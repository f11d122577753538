/*
 * doInBackground passes compute's return value to AsyncTask2.finish. The public finish is
 * overridden: unless cancellation was requested, it fails an assertion. Either way it returns null
 * without posting anything, so calls from cancel or execute on a cancelled task complete nothing.
 */
package com.ucweb.base.async;

import com.ucweb.base.Preconditions;

import java.util.concurrent.Executor;

/**
 * 简单任务.
 * NOTE: compute 的返回值即为任务结果.
 */
public abstract class SimpleTask<Param, Progress, Result> extends AsyncTask2<Param, Progress, Result> {

    public SimpleTask() {
    }

    public SimpleTask(Executor executor) {
        super(executor);
    }

    @Override protected final void doInBackground(Param param) {
        super.finish(compute(param));
    }

    protected abstract Result compute(Param param);

    @Override public final Result finish(Result result) {
        if (!isCancelRequested()) {
            Preconditions
                    .assertThat(false, "Can't notify completed in SimpleTask, just return result directly.");
        }

        return null;
    }
}
