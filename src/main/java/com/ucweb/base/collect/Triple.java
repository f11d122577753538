/*
 * A plain holder of three public, mutable values, with no equality or hashing of its own.
 */
package com.ucweb.base.collect;

/**
 * Mutable triple, shaped like {@link Pair}; any field may be null.
 */
public final class Triple<T1, T2, T3> {

    public T1 first;
    public T2 second;
    public T3 third;

    public Triple(T1 first, T2 second, T3 third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
