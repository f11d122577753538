/*
 * Treats a null collection as empty, so callers need no separate null check.
 */
package com.ucweb.base.model;

import java.util.Collection;

public final class CollectionUtils {

    /** True for a null or empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
