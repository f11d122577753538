package com.ucweb.base.model;

import android.util.SparseArray;

/**
 * Map keyed by the {@link Object#hashCode()} of its keys; keys with equal hash codes share one entry.
 */
public final class HashKeyedMap<V> {
    private final SparseArray<V> map;

    public HashKeyedMap() {
        this(10);
    }

    public HashKeyedMap(int initialCapacity) {
        this.map = new SparseArray<>(initialCapacity);
    }

    /**
     * key must not be null. Distinct keys with equal hash codes overwrite each other.
     */
    public final void put(Object key, V value) {
        this.map.append(key.hashCode(), value);
    }

    public final void remove(Object key) {
        this.map.remove(key.hashCode());
    }

    /**
     * null when no key with that hash code is stored.
     */
    public final V get(Object key) {
        return this.map.get(key.hashCode());
    }
}
