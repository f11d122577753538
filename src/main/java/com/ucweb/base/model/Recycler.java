/*
 * Reuses objects through a bounded reserve list: obtain takes the most recently released object or
 * asks the callbacks to create one. recycle or addToPool hands an object back, keeping it while
 * the reserve holds fewer than maxSize items and destroying it otherwise.
 */
package com.ucweb.base.model;

import com.ucweb.base.Preconditions;

import java.util.ArrayList;

/**
 * Keeps released objects for reuse, up to a maximum count; creation, acquisition, release and
 * disposal are delegated to {@link PoolCallbacks}.
 */
public final class Recycler<T> {
    private static final PoolCallbacks<Object> DEFAULT_CALLBACKS = new DefaultPoolCallbacks();
    private final ArrayList<T> reserve;
    private final PoolCallbacks<T> callbacks;
    private int maxSize;
    private ArrayList<T> pooled;

    public Recycler() {
        this((PoolCallbacks<T>)DEFAULT_CALLBACKS);
    }

    private Recycler(PoolCallbacks<T> callbacks) {
        this(16, callbacks);
    }

    public Recycler(int maxSize, PoolCallbacks<T> callbacks) {
        this(maxSize, 8, callbacks);
    }

    public Recycler(int maxSize, int reserveSize, PoolCallbacks<T> callbacks) {
        Preconditions.assertThat(maxSize >= 0, "");
        Preconditions.assertThat(reserveSize >= 0, "");
        Preconditions.assertThat(callbacks != null, "");
        this.maxSize = maxSize;
        // Initial capacity never exceeds maxSize; the defaults 16 and 8 give 8.
        this.reserve = new ArrayList<>(Math.min(reserveSize, maxSize));
        this.callbacks = callbacks;
    }

    public final T obtain() {
        T t;
        boolean created = true;
        if (this.pooled != null && !this.pooled.isEmpty()) {
            created = false;
            t = this.pooled.remove(this.pooled.size() - 1);
        } else if (!this.reserve.isEmpty()) {
            t = this.reserve.remove(this.reserve.size() - 1);
        } else {
            t = this.callbacks.create();
        }
        // onAcquire runs for reserved and newly created objects but not for a null result, which
        // the default callbacks' create returns.
        if (created && t != null) {
            this.callbacks.onAcquire(t);
        }
        return t;
    }

    public final void recycle(T obj) {
        addToPool(obj);
    }

    public final void addToPool(T t) {
        if (t != null) {
            // contains uses equals, so an object equal to one already reserved is ignored without
            // any callback.
            if (!this.reserve.contains(t)) {
                this.callbacks.onRelease(t);
                // With maxSize 0, every released object goes straight to destroy.
                if (this.reserve.size() < this.maxSize) {
                    this.reserve.add(t);
                } else {
                    this.callbacks.destroy(t);
                }
            } else {
                String message = t + " is repeatly recycled!";
            }
        }
    }
}
