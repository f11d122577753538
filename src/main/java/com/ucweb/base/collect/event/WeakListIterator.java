/*
 * Walks a WeakList backward, skipping removed slots and cleared references. When it is the only
 * active iterator, it compacts those slots away, as the strong iterator does.
 */
package com.ucweb.base.collect.event;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;

final class WeakListIterator implements Iterator {

    /* package */final WeakList list;
    private int i;
    private Object cached;

    WeakListIterator(WeakList list) {
        this.list = list;
        i = list.size - 1;
    }

    @Override
    public final boolean hasNext() {
        if (i < list.size) {
            final WeakList c = list;
            int n = i;
            for (; n >= 0; --n) {
                WeakReference ref = (WeakReference) c.elements[n];
                // The referent is kept in cached, so next returns a strong reference even if
                // collection clears the slot between hasNext and next.
                if (ref != null && (cached = ref.get()) != null)
                    break;
            }
            if (i != n) {
                if (list.iterators == 1) {
                    final int m = c.size;
                    final int offset = i - n;
                    System.arraycopy(c.elements, i + 1, c.elements, n + 1, m - (i + 1));
                    Arrays.fill(c.elements, m - offset, m, null);
                    c.size -= offset;
                }
                i = n;
            }
            if (n < 0) {
                --list.iterators;
                return false;
            }
            return true;
        }
        --list.iterators;
        return false;
    }

    @Override
    public final Object next() {
        Object o = cached;
        cached = null;
        if (o == null)
            o = ((WeakReference) list.elements[i]).get();
        i--;
        return o;
    }

    @Override
    public final void remove() {
        // Nulls the slot of the element last returned, since next has already moved i down.
        list.elements[i + 1] = null;
    }
}
