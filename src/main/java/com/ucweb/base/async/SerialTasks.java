/*
 * Static factories that build a SerialTask over an array or an Iterable; nothing runs until
 * execute is called on the result.
 */
package com.ucweb.base.async;

@SuppressWarnings({"UnusedDeclaration"})
public final class SerialTasks {

    /**
     * 批量执行, 在某个task的回调过程中, 增量改变进度条等.
     */
    public static <Param, Result> SerialTask<Param, Result> serial(Param[] params, AsyncTask2<Param, Void, Result> task) {
        return new SerialTask<Param, Result>(params, task);
    }

    public static <Param, Result> SerialTask<Param, Result> serial(Iterable<Param> params, AsyncTask2<Param, Void, Result> task) {
        return new SerialTask<Param, Result>(params, task);
    }
}
