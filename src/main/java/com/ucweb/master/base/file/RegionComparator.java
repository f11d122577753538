/*
 * Compares a whole string, given first, with a region of the second string set by setRegion,
 * ignoring case, for StringUtils' binary search. The region is instance state, so it must be set
 * before each search.
 */
package com.ucweb.master.base.file;

import java.util.Comparator;

final class RegionComparator
    implements Comparator
{
    private int offset;
    private int length;

    public final int compare(Object obj, Object another)
    {
        Object obja = (String)obj;
        Object objb = (String)another;
        int offb = offset;
        int lengthb = length;

        int lim = Math.min(((String) (obja)).length(), lengthb);
        for (int i = 0; i < lim;) {
            char c1 = ((String) (obja)).charAt(i++);
            char c2 = ((String) (objb)).charAt(offb++);
            if (c1 == c2 || (c1 = foldCase(c1)) == (c2 = foldCase(c2))) {
                continue;
            }
            return c1 - c2;
        }

        return ((String) (obja)).length() - lengthb;
    }

    public final void setRegion(int offset, int count) {
        this.offset = offset;
        this.length = count;
    }

    /**
     * Lowers ASCII letters directly and folds other chars through upper then lower case.
     */
    private static char foldCase(char ch) {
        if (ch < 128) {
            if ('A' <= ch && ch <= 'Z') {
                return (char)(ch + 32);
            }
            return ch;
        }

        return Character.toLowerCase(Character.toUpperCase(ch));
    }

}
