/*
 * No-op hooks Recycler calls; default create returns null.
 */
package com.ucweb.base.model;

public abstract class PoolCallbacks<T> {
    public T create() {
        return null;
    }
    public void onAcquire(T t) {}
    public void onRelease(T t) {}
    public void destroy(T t) {}
}
