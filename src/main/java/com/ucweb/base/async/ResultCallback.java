/*
 * Receives the value a task passed to finish, on that task's callback thread.
 */
package com.ucweb.base.async;

public interface ResultCallback<Result> {

    void onResult(Result result);
}
