package com.ucweb.base.model;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator for {@link RingDeque#iterator()}.<br>
 *
 * Note that it returns elements by FIFO(first-in-first-out) order
 */
final class RingDequeIterator implements Iterator {

    final RingDeque deque;

    // index of the next element
    private int cursor;

    /**
     * Snapshot of tail, compared against the deque's tail to detect outside changes.
     */
    private int end;

    // index of the element last returned by next(), or -1 if there is none to remove
    private int lastIndex;

    RingDequeIterator(RingDeque deque) {
        this.deque = deque;
        this.cursor = deque.head;
        this.end = deque.tail;
        this.lastIndex = -1;
    }

    public final boolean hasNext() {
        return this.cursor != this.end;
    }

    public final Object next() {
        if (this.cursor == this.end) {
            throw new NoSuchElementException();
        } else {
            Object result = this.deque.elements[this.cursor];
            // Fails if tail moved, or if the slot was emptied by a poll or removal since the
            // snapshot.
            if (this.deque.tail != this.end || result == null) {
                throw new ConcurrentModificationException();
            } else {
                this.lastIndex = this.cursor;
                this.cursor = this.cursor + 1 & this.deque.elements.length - 1;
                return result;
            }
        }
    }

    public final void remove() {
        if (this.lastIndex < 0) {
            throw new IllegalStateException();
        } else {
            // When removeAt shifted later elements back, the next element now sits one slot
            // earlier and tail moved, so cursor and end follow. When head moved instead, cursor
            // still points at the right slot.
            if (this.deque.removeAt(this.lastIndex)) {
                this.cursor = this.cursor - 1 & this.deque.elements.length - 1;
                this.end = this.deque.tail;
            }
            // Only one remove is allowed per call to next().
            this.lastIndex = -1;
        }
    }
}
