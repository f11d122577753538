/*
 * Joins strings and searches a sorted array for a region of a string ignoring case, reusing one
 * helper object per thread for each.
 */
package com.ucweb.master.base.file;

import java.util.Arrays;

public final class StringUtils {
    private static ThreadLocal<StringBuilder> builderCache;
    private static ThreadLocal<RegionComparator> comparators;

    /**
     * Clears and reuses this thread's builder; a null argument appends as "null".
     */
    public static final String concat(Object... args) {
        StringBuilder builder = builderCache.get();
        if (builder == null) {
            builder = new StringBuilder();
            builderCache.set(builder);
        }

        builder.setLength(0);
        for (Object arg : args) {
            builder.append(arg);
        }
        return builder.toString();
    }

    /**
     * The array must be sorted ascending by folded case. Returns the index of the entry equal to
     * path's region from offset for count chars, or a negative value from Arrays.binarySearch.
     */
    public static int indexOfRegionIgnoreCase(
            String[] a, String path, int offset, int count) {
        if (count > 0) {
            path.length();
        }

        RegionComparator comparator = comparators.get();
        if (comparator == null) {
            comparator = new RegionComparator();
            comparators.set(comparator);
        }

        comparator.setRegion(offset, count);
        return Arrays.binarySearch(a, path, comparator);
    }

    static {
        builderCache = new ThreadLocal<StringBuilder>();
        comparators = new ThreadLocal<RegionComparator>();
    }
}
