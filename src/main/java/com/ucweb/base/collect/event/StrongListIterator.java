/*
 * Walks a StrongList from the last slot to the first, skipping nulls. When it is the only active
 * iterator, hasNext closes each run of skipped nulls by shifting the later entries down. The
 * list's iterator count falls when hasNext reports the end.
 */
package com.ucweb.base.collect.event;

import java.util.Arrays;
import java.util.Iterator;

final class StrongListIterator implements Iterator {

    /* package */final StrongList list;
    private int i;

    StrongListIterator(StrongList list) {
        this.list = list;
        i = list.size - 1;
    }

    @Override
    public final boolean hasNext() {
        if (i < list.size) {
            final StrongList c = list;
            int n = i;
            for (; n >= 0; n--) {
                if (c.elements[n] != null)
                    break;
            }
            // Example: entries a, null, null, b with size 4. After b is returned, i is 2 and the
            // scan stops at a. b then moves to slot 1, leaving a, b with size 2.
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
        return list.elements[i--];
    }

    @Override
    public final void remove() {
        list.elements[i + 1] = null;
    }
}
