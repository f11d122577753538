/*
 * Orders FileEntry objects by the sum of getSize() and getModifiedTime(), largest sum first.
 */
package com.ucweb.master.utils.comparators;

import com.ucweb.master.model.FileEntry;

import java.util.Comparator;

public final class TotalFlowComparator implements Comparator {
	@Override
	public final int compare(Object obj1, Object obj2) {
		int result;
		FileEntry sizeLeft = (FileEntry)obj1;
		FileEntry sizeRight = (FileEntry)obj2;
		long leftTotal = sizeLeft.getSize() + sizeLeft.getModifiedTime();
		long rightTotal = sizeRight.getSize() + sizeRight.getModifiedTime();
		if(leftTotal >= rightTotal) {
			// A left total of 900 against a right total of 700 gives -1, which places the left
			// entry first; equal totals give 0.
			result = leftTotal == rightTotal ? 0 : (leftTotal > rightTotal ? -1 : 0);
		} else {
			result = 1;
		}
		return result;
	}
}
