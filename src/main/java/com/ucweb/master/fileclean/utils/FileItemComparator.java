/*
 * Sorts CleanItem entries for display, grouping by type and putting the largest items first within
 * each type.
 */
package com.ucweb.master.fileclean.utils;

import com.ucweb.master.fileclean.model.CleanItem;

import java.util.Comparator;

// Orders by type ascending, then by size descending.
public final class FileItemComparator implements Comparator{

	@Override
	public final int compare(Object obj1, Object obj2) {
		int result = 0;
		CleanItem file1 = (CleanItem)obj1;
		CleanItem file2 = (CleanItem)obj2;
        int ret1 = file1.type;
        int ret2 = file2.type;
		if(ret1 < ret2)
			result = -1;
		else if(ret1 > ret2)
			result = 1;
		else
		{
			// Extra 3 holds the size, and an item without it counts as 0, so it sorts last in its
			// type. Sizes 10 and 20 compare as 1, which puts 20 first. Arguments must be CleanItem
			// or the casts throw ClassCastException.
			long len1 = file1.getExtra(3, 0L);
			long len2 = file2.getExtra(3, 0L);
			if(len1 < len2)
				result = 1;
			else if(len1 > len2)
				result = -1;
			else 
				result = 0;
		}
		return result;
	}

}
