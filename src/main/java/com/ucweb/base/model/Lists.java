/*
 * Static list helper; on an empty list, last() calls get(-1), which throws
 * IndexOutOfBoundsException.
 */
package com.ucweb.base.model;

import java.util.List;

public final class Lists {

    /** The last element; the list must not be empty. */
    public static <E> E last(List<E> list) {
        return list.get(list.size() - 1);
    }
}
