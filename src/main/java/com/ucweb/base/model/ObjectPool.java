package com.ucweb.base.model;

/**
 * Small intrusive object pool: pooled instances are linked to each other through
 * {@link Poolable#getNextInPool()}.
 */
public final class ObjectPool<T extends Poolable> {
    /**
     * Marks both the last node in the chain and instances turned away when the pool was full. A
     * non-null next therefore always means "released".
     */
    private static final Object EMPTY_MARKER = new Object();
    private final int maxSize;
    private final PoolFactory<T> factory;
    private T head;
    private int poolSize;

    public ObjectPool(PoolFactory<T> factory) {
        this.factory = factory;
        // At most 16 instances are kept.
        this.maxSize = 16;
    }

    /**
     * Returns an instance from the pool if available, otherwise a fresh instance.
     */
    public final T acquire() {
        T result = this.head;
        if (result == null) {
            result = this.factory.create();
        } else {
            Object next = result.getNextInPool();
            // Clearing the link marks the instance as live again for checkNotRecycled.
            result.setNextInPool(null);
            @SuppressWarnings("unchecked")
            T nextHead = next != EMPTY_MARKER ? (T) next : null;
            this.head = nextHead;
            --this.poolSize;
        }
        return result;
    }

    /**
     * Puts the given instance back into the pool for later use.
     * Note that instance might not be accepted if pool is full.
     *
     * @param pooled the instance for reuse
     */
    public final void release(T pooled) {
        checkNotRecycled(pooled);
        Object next = null;
        if (this.poolSize < this.maxSize) {
            ++this.poolSize;
            next = this.head;
            this.head = pooled;
        }
        // An instance turned away from a full pool is still marked as released, so later use of it
        // fails the check as well.
        pooled.setNextInPool(next != null ? next : EMPTY_MARKER);
    }

    /**
     * Throws if the instance has already been released.
     */
    public static void checkNotRecycled(Poolable pooled) {
        if (pooled.getNextInPool() != null) {
            throw new RuntimeException(pooled + " is recycled");
        }
    }
}
