package com.ucweb.base.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Growable collection backed by a circular array whose length is a power of two, so indexes wrap
 * around with a bit mask. Elements are added at the tail and polled from the head (FIFO).
 * Null elements are not allowed.
 */
public final class RingDeque<E> extends AbstractCollection<E> implements Serializable, Cloneable {
    /**
     * head is the index of the first element and tail is the index of the next free slot; head ==
     * tail means empty. The array grows as soon as tail meets head, so at rest the slot at tail is
     * always null.
     */
    transient int head;
    transient int tail;
    transient Object[] elements;
    /**
     * Must be a power of two, because every index wraps with "& length - 1".
     */
    private static final int MIN_INITIAL_CAPACITY = 16;

    @SuppressWarnings("CloneDoesntCallSuperClone")
    public final Object clone() {
        return this.copy();
    }

    public RingDeque() {
        this.elements = new Object[MIN_INITIAL_CAPACITY];
    }

    // region - copy

    private RingDeque<E> copy() {
        try {
            @SuppressWarnings("unchecked")
            RingDeque<E> rd = (RingDeque<E>)super.clone();
            // The clone gets its own array, so later changes to either deque do not show in the
            // other; the elements themselves are shared.
            rd.elements = Arrays.copyOf(this.elements, this.elements.length);
            return rd;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * a must hold at least size() elements. When head == tail nothing is copied.
     */
    private <T> T[] copyElements(T[] a) {
        if (this.head < this.tail) {
            System.arraycopy(this.elements, this.head, a, 0, this.size());
        } else if (this.head > this.tail) {
            // Example: length 16, head 14, tail 3 copies 2 elements from index 14 and then 3 from
            // index 0.
            int headPortionLen = this.elements.length - this.head;
            System.arraycopy(this.elements, this.head, a, 0, headPortionLen);
            System.arraycopy(this.elements, 0, a, headPortionLen, this.tail);
        }
        return a;
    }

    // endregion

    // region - serialization

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        s.writeInt(this.size());
        int mask = this.elements.length - 1;
        for (int i = this.head; i != this.tail; i = i + 1 & mask) {
            s.writeObject(this.elements[i]);
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        int size = s.readInt();
        this.elements = new Object[MIN_INITIAL_CAPACITY];
        this.head = 0;
        this.tail = 0;
        for (int i = 0; i < size; i++) {
            addLast((E) s.readObject());
        }
    }

    // endregion

    // region - add new element

    private void addLast(E e) {
        if (e == null) {
            throw new NullPointerException("e == null");
        }

        // The element is stored before tail advances, so a full array is detected only after the
        // write.
        this.elements[this.tail] = e;
        if ((this.tail = this.tail + 1 & this.elements.length - 1) == this.head) {
            // full: double the array and unwrap the elements
            int head = this.head;
            // Example: a full array of length 16 with head 5 copies 11 elements from index 5, then
            // 5 from index 0; afterwards head is 0 and tail is 16 in an array of 32.
            int tail = this.elements.length;
            int capacity = tail - head;
            int newCapacity = tail << 1;
            // Doubling past the int range turns the length negative.
            if (newCapacity < 0) {
                throw new IllegalStateException("Sorry, deque too big");
            }

            Object[] a = new Object[newCapacity];
            System.arraycopy(this.elements, head, a, 0, capacity);
            System.arraycopy(this.elements, 0, a, capacity, head);
            this.elements = a;
            this.head = 0;
            this.tail = tail;
        }
    }

    @Override public final boolean add(E e) {
        addLast(e);
        return true;
    }

    // endregion

    // region - offer/poll

    public final boolean offer(E e) {
        addLast(e);
        return true;
    }

    /**
     * An empty deque has null at head, so null is returned without changing anything.
     */
    public final E poll() {
        E result = null;
        int h = this.head;
        @SuppressWarnings("unchecked")
        E x = (E) this.elements[h];
        if (x != null) {
            this.elements[h] = null;
            this.head = h + 1 & this.elements.length - 1;
            result = x;
        }
        return result;
    }

    // endregion

    /**
     * Removes the element at the given array index by shifting whichever side of the ring is shorter.
     *
     * @param index array index of the element to be removed.
     * @return {@code true} if the elements after the index were moved back (the tail moved),
     *         {@code false} if the elements before it were moved forward (the head moved)
     */
    boolean removeAt(int index) {
        Object[] es = this.elements;
        int capacity = es.length;
        int h = this.head;
        int t = this.tail;
        // direct distance from head
        int front = index - h & capacity - 1;
        // direct distance from tail
        int back = t - index & capacity - 1;
        // index must lie inside the live range [head, tail).
        if (front >= (t - h & capacity - 1)) {
            throw new ConcurrentModificationException();
        }
        if (front < back) {
            if (h <= index) {
                System.arraycopy(es, h, es, h + 1, front);
            } else { // Wrap around
                // Wrapped case: shift [0, index) up by one, move the last slot into slot 0, then
                // shift [head, capacity - 1) up by one.
                System.arraycopy(es, 0, es, 1, index);
                es[0] = es[capacity - 1];
                System.arraycopy(es, h, es, h + 1, capacity - 1 - h);
            }
            es[h] = null;
            this.head = h + 1 & capacity - 1;
            return false;
        } else {
            if (index < t) { // Copy the null tail as well
                System.arraycopy(es, index + 1, es, index, back);
                this.tail = t - 1;
            } else { // Wrap around
                // Wrapped case: shift (index, capacity) down by one, move slot 0 into the last
                // slot, then shift [1, tail] down, which carries the null at tail along.
                System.arraycopy(es, index + 1, es, index, capacity - 1 - index);
                es[capacity - 1] = es[0];
                System.arraycopy(es, 1, es, 0, t);
                this.tail = t - 1 & capacity - 1;
            }
            return true;
        }
    }

    public final Object[] toArray() {
        return copyElements(new Object[this.size()]);
    }

    @SuppressWarnings("unchecked")
    public final <T> T[] toArray(T[] a) {
        int size = this.size();
        if (a.length < size) {
            a = (T[])Array.newInstance(a.getClass().getComponentType(), size);
        }
        copyElements(a);
        // Following the Collection contract, a larger array gets null just after the last element.
        if (a.length > size) {
            a[size] = null;
        }
        return a;
    }

    // region - iterator

    @Override public final Iterator<E> iterator() {
        return new RingDequeIterator(this);
    }

    // endregion

    // region - contains/remove

    public final boolean contains(Object o) {
        if (o != null) {
            Object[] es = this.elements;
            int capacity = es.length;
            int i = this.head;
            Object x;
            // The scan stops at the first null. Live slots are never null and the slot at tail
            // always is, so it never runs past the tail.
            while ((x = es[i]) != null) {
                if (o.equals(x)) return true;
                i = i + 1 & capacity - 1;
            }
        }
        return false;
    }

    // remove [first occurrence]
    @Override public final boolean remove(Object o) {
        // Only the first match from the head is removed.
        if (o != null) {
            Object[] es = this.elements;
            int capacity = es.length;
            int i = this.head;
            Object x;
            while ((x = es[i]) != null) {
                if (o.equals(x)) {
                    removeAt(i);
                    return true;
                }
                i = i + 1 & capacity - 1;
            }
        }
        return false;
    }

    // endregion

    public final void clear() {
        // Only the live slots are nulled. Both indexes restart at 0.
        int h = this.head;
        int t = this.tail;
        if (h != t) {
            this.tail = 0;
            this.head = 0;
            int mask = this.elements.length - 1;
            do {
                this.elements[h] = null;
                h = h + 1 & mask;
            } while (h != t);
        }
    }

    // region - size/isEmpty

    public final int size() {
        // Masking handles wrap-around. Example: head 14, tail 3, length 16 gives (3 - 14) & 15 =
        // 5.
        return this.tail - this.head & this.elements.length - 1;
    }

    @Override public final boolean isEmpty() {
        return this.head == this.tail;
    }

    // endregion

}
