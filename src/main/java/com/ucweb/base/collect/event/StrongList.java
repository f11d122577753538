/*
 * Stores listeners by strong reference, appending at the end and nulling removed entries in place
 * for iterators to compact later.
 */
package com.ucweb.base.collect.event;

import java.util.Arrays;
import java.util.Iterator;

/* package */final class StrongList<E> extends ObjectList<E> {

    /* package */StrongList() {}

    @Override
    public final void add(Object e) {
        final Object[] s = elements;
        final int n = size;
        // A full array grows by 12 slots below 6 elements and by half otherwise, so the initial 8
        // slots become 12, then 18, then 27.
        final Object[] a = (n != s.length) ? s : (elements = Arrays.copyOf(
                s, n + (n < 6 ? 12 : n >> 1)));
        a[n] = e;
        size = n + 1;
    }

    @Override
    protected final void remove(Object e) {
        if (e == null) {
            return;
        }
        final Object[] s = elements;
        for (int i = size - 1; i >= 0; i--) {
            // Every entry equal to the element is nulled, and size stays unchanged until an
            // iterator compacts.
            if (e.equals(s[i])) {
                s[i] = null;
            }
        }
    }

    @Override
    public final boolean isEmpty() {
        // Size also counts nulled slots, so emptiness needs a scan for any remaining entry.
        final Object[] s = elements;
        for (int i = size - 1; i >= 0; i--) {
            if (s[i] != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Iterator<E> iterator() {
        ++iterators;
        return new StrongListIterator(this);
    }
}
