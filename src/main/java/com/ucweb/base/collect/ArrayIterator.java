/*
 * Iterates an array in place from index 0 without copying it; next past the end throws, and remove
 * does nothing.
 */
package com.ucweb.base.collect;

import java.util.Iterator;

public final class ArrayIterator<E> implements Iterator<E> {
    private final E[] items;
    private int position;

    public ArrayIterator(E[] items) {
        this.items = items;
    }

    @Override
    public final boolean hasNext() {
        return position < items.length;
    }

    @Override
    public final E next() {
        return items[position++];
    }

    @Override
    public final void remove() {
        /* NOOP */
    }
}
