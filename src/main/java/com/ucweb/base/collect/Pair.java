/*
 * Mutable pair of two values of independent types, with public fields.
 */
package com.ucweb.base.collect;

public final class Pair<T1, T2> {

    public T1 first;
    public T2 second;

    public Pair(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }
}
