/*
 * Orders AppItem objects by getSize() from largest to smallest; arguments of any other type throw
 * ClassCastException.
 */
package com.ucweb.master.utils.comparators;

import com.ucweb.master.model.AppItem;

import java.util.Comparator;

public final class ReverseLongComparator implements Comparator {
	@Override
	public final int compare(Object obj1, Object obj2) {
		AppItem leftItem = (AppItem)obj1;
		AppItem rightItem = (AppItem)obj2;
		long sizeLeft = leftItem.getSize();
		long sizeRight = rightItem.getSize();
		// Sizes 10 on the left and 40 on the right give 1, so the 40 item sorts first; equal sizes
		// give 0.
		int result = sizeLeft < sizeRight ? 1 : (sizeLeft != sizeRight
				&& sizeLeft > sizeRight ? -1 : 0);
		return result;
	}
}
