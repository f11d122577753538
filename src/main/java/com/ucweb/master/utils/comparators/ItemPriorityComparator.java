/*
 * Raw Comparator that casts both arguments to AppItem, so sorting a list that holds any other type
 * throws ClassCastException.
 */
package com.ucweb.master.utils.comparators;

import com.ucweb.master.model.AppItem;

import java.util.Comparator;

public final class ItemPriorityComparator implements Comparator {
	@Override
	public final int compare(Object obj1, Object obj2) {
		AppItem leftItem = (AppItem)obj1;
		AppItem rightItem = (AppItem)obj2;
		// pinned items first, then the most recently used
		if(!leftItem.isPinned() || rightItem.isPinned()) {
			if(!leftItem.isPinned() && rightItem.isPinned()) {
				return 1;
			}
			else {
				long leftLastUseTime = leftItem.getLastUsed();
				long rightLastUseTime = rightItem.getLastUsed();
				// A larger lastUsed sorts first: left 500 and right 300 give -1, left 300 and
				// right 500 give 1, and equal times give 0.
				int result = leftLastUseTime < rightLastUseTime ? 1 : (leftLastUseTime != rightLastUseTime
						&& leftLastUseTime > rightLastUseTime ? -1 : 0);
				return result;
			}
		}
		// Reached only when the left item is pinned and the right one is not.
		return -1;
	}
}
