package com.ucweb.base.model;

import android.util.SparseArray;

/**
 * Map from int keys to values whose instances are taken from and returned to a per-thread
 * {@link ObjectPool}. A released instance must not be accessed any more.
 */
public class PooledMap implements Poolable {

    /**
     * Each thread has its own pool. A map recycled on another thread goes into that thread's pool.
     */
    private final static ThreadLocal<ObjectPool<PooledMap>> threadLocalPool = new ThreadLocal<>();

    private static final PoolFactory<PooledMap> FACTORY = new PooledMapFactory();

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override public Object clone() {
        // The copy is built with new rather than taken from the pool.
        PooledMap m = new PooledMap();
        int size = this.values.size();
        for (int i = 0; i < size; ++i) {
            // Keys come out in ascending order, so append adds each one at the end.
            m.values.append(this.keyAt(i), this.valueAt(i));
        }
        return m;
    }

    // region - pool

    private static ObjectPool<PooledMap> getThreadPool() {
        if (threadLocalPool.get() == null) {
            threadLocalPool.set(new ObjectPool<>(FACTORY));
        }
        return threadLocalPool.get();
    }

    // endregion

    // region - static lookup

    /**
     * @return the value stored under id, or defaultValue if map is null or has no such key
     */
    public static <T> T takeValue(PooledMap map, int id, T defaultValue) {
        T result = defaultValue;
        if (map != null) {
            map.checkRecycled();
            // The key is checked first, so a stored null is returned as null rather than replaced
            // by defaultValue.
            if (map.values.indexOfKey(id) >= 0) {
                result = map.getOrDefault(id, null);
            }
        }
        return result;
    }

    // endregion

    // region - obtain static entries(factory site)

    public static PooledMap obtain() {
        PooledMap instance = getThreadPool().acquire();
        return instance;
    }

    public static PooledMap obtainWith(int id, Object value) {
        PooledMap instance = getThreadPool().acquire();
        instance = instance.put(id, value);
        return instance;
    }

    // endregion

    private final SparseArray<Object> values = new SparseArray<>();

    // region - dispose

    /** Clears the map and returns it to the pool. */
    public final void recycle() {
        // The map is emptied before it goes back to the pool, so a reused map starts empty.
        values.clear();
        getThreadPool().release(this);
    }

    /** Creates an instance outside the pool. */
    public static PooledMap create() {
        // This instance bypasses the pool, but recycle still puts it into the pool.
        return new PooledMap();
    }

    // endregion

    // region - get values

    /**
     * @return the value stored under id, or null if there is none
     */
    public final <T> T get(int id) {
        return getOrDefault(id, null);
    }

    /**
     * @return the value stored under id, or defaultVal if there is none
     */
    public final <T> T getOrDefault(int id, /* nullable */ T defaultVal) {
        checkRecycled();
        @SuppressWarnings("unchecked")
        T result = (T)this.values.get(id, defaultVal);
        return result;
    }

    // endregion

    // region - helper

    public final int size() {
        return this.values.size();
    }

    public final int keyAt(int index) {
        return this.values.keyAt(index);
    }

    public final Object valueAt(int index) {
        return this.values.valueAt(index);
    }

    // endregion

    // region - set values

    public final PooledMap put(int id, Object value) {
        checkRecycled();
        // SparseArray.append replaces the value of an existing key and keeps keys sorted, whatever
        // the order they are added in.
        this.values.append(id, value);
        return this;
    }

    // endregion

    PooledMap() {}

    // region - pool callbacks

    private void checkRecycled() {
        // Fails once this map has been recycled and not yet obtained again.
        ObjectPool<PooledMap> pool = getThreadPool();
        pool.checkNotRecycled(this);
    }

    private Object nextInPool = null;

    @Override final public Object getNextInPool() {
        return nextInPool;
    }

    @Override final public void setNextInPool(Object nextInPool) {
        this.nextInPool = nextInPool;
    }

    // endregion

    @Override public String toString() {
        if (this.values.size() <= 0) {
            return "{}";
        }
        // Assumes about 28 characters per entry.
        StringBuilder buffer = new StringBuilder(this.values.size() * 28);
        buffer.append('{');
        for (int i = 0, size = this.values.size(); i < size; ++i) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(this.keyAt(i));
            buffer.append('=');
            Object value = this.valueAt(i);
            // A map stored inside itself is printed by name to avoid endless recursion.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

}
