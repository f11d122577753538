/*
 * Unchecked exception that doInBackground can throw to end a task early; the worker then calls
 * finish(null).
 */
package com.ucweb.base.async;

@SuppressWarnings({"UnusedDeclaration"})
public final class TaskCancelledException extends RuntimeException {

    @Override
    public final Throwable fillInStackTrace() {
        // Returning this skips stack capture, so throwing it is cheap.
        return this;
    }
}
