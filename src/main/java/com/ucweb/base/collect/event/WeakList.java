/*
 * Works like StrongList, but each listener is wrapped in a WeakReference, so one held nowhere else
 * can be collected; a cleared reference then counts like a removed slot.
 */
package com.ucweb.base.collect.event;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;

/* package */final class WeakList<E> extends ObjectList<E> {

    /* package */WeakList() {}

    @Override
    protected final void add(Object e) {
        final Object[] s = elements;
        final int n = size;
        // Grows like StrongList: 8 slots become 12, then 18.
        final Object[] a = (n != s.length) ? s : (elements = Arrays.copyOf( //
                s, n + (n < 6 ? 12 : n >> 1)));
        a[n] = new WeakReference<Object>(e);
        size = n + 1;
    }

    @Override
    protected final void remove(Object e) {
        if (e == null) {
            return;
        }
        final Object[] s = elements;
        for (int i = size - 1; i >= 0; i--) {
            WeakReference ref = (WeakReference) s[i];
            // Matches by referent, skipping removed slots and cleared references.
            if (ref != null && e.equals(ref.get())) {
                s[i] = null;
            }
        }
    }

    @Override
    public final boolean isEmpty() {
        final Object[] s = elements;
        for (int i = size - 1; i >= 0; i--) {
            WeakReference ref = (WeakReference) s[i];
            // True when every slot is removed or its referent has been collected.
            if (ref != null && ref.get() != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Iterator<E> iterator() {
        ++iterators;
        return new WeakListIterator(this);
    }
}
