/*
 * Callback that a Batch invokes with the step number on each dispatch.
 */
package com.ucweb.data.batch;

public interface BatchListener<T> {

    void onStep(int step);
}
