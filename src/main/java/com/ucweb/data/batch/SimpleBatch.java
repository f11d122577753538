/*
 * A Batch whose listeners are plain BatchListener instances, built with a null lock.
 */
package com.ucweb.data.batch;

public final class SimpleBatch<T> extends Batch<T, BatchListener<T>> {

    protected SimpleBatch() {
        super(null);
    }
}
