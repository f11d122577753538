package com.ucweb.base.model;

import com.ucweb.base.platform.SdkVersion;

import java.util.Arrays;

/**
 * Growable list of primitive 'int' values, avoiding the autoboxing of a list of integers.
 * The backing array is only reallocated when the list outgrows it.
 */
public final class IntList {
    /**
     * Growth adds 12 slots while the list is smaller than 6 elements, otherwise half the current
     * size. Example: 12 → 18 → 27.
     */
    private static final int MIN_INCREASE_AMOUNT = 6;
    private static final int DEFAULT_INITIAL_CAPACITY = 12;
    private int[] values = new int[DEFAULT_INITIAL_CAPACITY];
    private int size;

    public IntList() {
    }

    // region - add elements

    public final IntList add(int value) {
        int size = this.size;
        int[] values = this.values;
        int[] ints = values;
        if (size == values.length) {
            int newCapacity = size + (size < MIN_INCREASE_AMOUNT ? DEFAULT_INITIAL_CAPACITY : size >> 1);
            ints = new int[newCapacity];
            System.arraycopy(values, 0, ints, 0, size);
            this.values = ints;
        }
        ints[size] = value;
        this.size = size + 1;
        return this;
    }

    public final IntList insert(int index, int value) {
        int size = IntList.this.size;
        int[] values = IntList.this.values;
        int[] ints = values;
        // index may equal size, which appends.
        if (index <= size && index >= 0) {
            if (size < values.length) {
                // There is room, so the elements from index onwards move right in place.
                System.arraycopy(values, index, values, index + 1, size - index);
            } else {
                int newCapacity = size + (size < MIN_INCREASE_AMOUNT ? DEFAULT_INITIAL_CAPACITY : size >> 1);
                ints = new int[newCapacity];
                // When growing, the elements are copied around the gap in one pass, with no second
                // shift.
                System.arraycopy(values, 0, ints, 0, index);
                System.arraycopy(values, index, ints, index + 1, size - index);
                IntList.this.values = ints;
            }
            ints[index] = value;
            IntList.this.size = size + 1;
            return this;
        } else {
            throw invalidIndex(index, size);
        }
    }

    // endregion

    // region - query

    public final int binarySearch(int value) {
        // returns the index if found, otherwise ~(insertion point)
        int index;
        int[] values = IntList.this.values;
        int size = IntList.this.size;
        // Both branches require the first size values to be sorted ascending. The loop gives the
        // same result as Arrays.binarySearch.
        if (SdkVersion.atLeast(9))
            index = Arrays.binarySearch(values, 0, size, value);
        else {
            if (size < 0) {
                throw new IllegalArgumentException();
            } else if (size > values.length) {
                throw new ArrayIndexOutOfBoundsException();
            } else {
                int lo = 0;
                for (int hi = size - 1; lo <= hi; ) {
                    // Parsed as (lo + hi) >>> 1. The unsigned shift keeps mid correct even when
                    // the sum overflows.
                    int mid = lo + hi >>> 1;
                    int i = values[mid];
                    if (i < value) {
                        lo = mid + 1;
                    } else if (i > value) {
                        hi = mid - 1;
                    } else {
                        return mid;
                    }
                }
                // Example: searching 5 in [1, 3, 7] ends with lo = 2, so -3 is returned.
                index = ~lo;
            }
        }
        return index;
    }

    /** Resets the list to 0 elements (size = 0). */
    public final void clear() {
        // The backing array is kept. Old values stay in it but are no longer reachable.
        if (this.size != 0)
            this.size = 0;
    }

    public final int get(int index) {
        if (index >= this.size)
            throw invalidIndex(index, this.size);
        else
            return this.values[index];
    }

    public final int getSize() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final boolean contains(int value) {
        int[] values = IntList.this.values;
        int size = IntList.this.size;
        for (int i = 0; i < size; i++) {
            boolean contain;
            if (contain=value == values[i]) {
                return contain;
            }
        }
        return false;
    }

    // endregion

    /**
     * Removes from this list all of the elements whose index is between
     * {@code fromIndex}, inclusive, and {@code toIndex}, exclusive.
     * Shifts any succeeding elements to the left (reduces their index).
     * This call shortens the list by {@code (toIndex - fromIndex)} elements.
     * (If {@code toIndex==fromIndex}, this operation has no effect.)
     *
     * @param fromIndex index of first element to be removed
     * @param toIndex index after last element to be removed
     */
    public final void removeRange(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) return; // no change, just return.
        int size = IntList.this.size;
        int[] values = IntList.this.values;
        if (fromIndex >= size) {
            throw new IndexOutOfBoundsException("fromIndex " + fromIndex + " >= size " + this.size);
        } else if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex " + toIndex + " > size " + this.size);
        } else if (fromIndex > toIndex) {
            throw new IndexOutOfBoundsException("fromIndex " + fromIndex + " > toIndex " + toIndex);
        } else {
            // Elements from toIndex onwards move down to fromIndex. Slots past the new size keep
            // stale values.
            System.arraycopy(values, toIndex, values, fromIndex, size - toIndex);
            IntList.this.size = size - (toIndex - fromIndex);
        }
    }

    public final void set(int index, int value) {
        if (index >= this.size)
            throw invalidIndex(index, this.size);
        else
            this.values[index] = value;
    }

    public final void increment(int index, int amount) {
        if (index >= this.size)
            throw invalidIndex(index, this.size);
        else
            this.values[index] += amount;
    }

    public final int[] toArray() {
        int size = IntList.this.size;
        int[] dstArr = new int[size];
        System.arraycopy(IntList.this.values, 0, dstArr, 0, size);
        return dstArr;
    }

    @Override public final String toString() {
        String result = "<" + this.size + ">: ";
        // At most 1000 values are printed, each followed by ", ".
        int max = Math.min(this.size, 1000);
        int[] ints = this.values;
        for (int i = 0; i < max; i++)
            result += ints[i] + ", ";
        return result;
    }

    /**
     * Throws by itself. Callers write "throw invalidIndex(...)" only so the compiler sees a throw.
     */
    private static IndexOutOfBoundsException invalidIndex(int index, int size) {
        throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + size);
    }
}
