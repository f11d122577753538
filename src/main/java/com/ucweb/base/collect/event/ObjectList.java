/*
 * Base array store for listener lists. Subclasses append entries and null them out on removal, and
 * their iterators compact the nulls. iterators counts the active iterators, so that only a lone
 * iterator moves entries.
 */
package com.ucweb.base.collect.event;

import java.util.Arrays;

public abstract class ObjectList<E> implements Iterable<E> {
    /** Guaranteed size >= 1. */
    /* package */Object[] elements;
    /* package */int size;
    /* package */int iterators;

    protected ObjectList() {
        elements = new Object[8];
    }

    protected abstract void add(Object element);

    protected abstract void remove(Object element);

    protected final void clear() {
        if (size != 0) {
            Arrays.fill(elements, 0, size, null);
            size = 0;
        }
    }

    public abstract boolean isEmpty();
}
