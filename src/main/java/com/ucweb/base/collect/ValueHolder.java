/*
 * Mutable box that lets a callee hand a value back through an argument.
 */
package com.ucweb.base.collect;

public final class ValueHolder<V> {

    public V value;
}
