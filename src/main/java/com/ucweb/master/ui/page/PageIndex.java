/*
 * An immutable holder for a single integer page index.
 */
package com.ucweb.master.ui.page;

public final class PageIndex {
	private int index;

	public PageIndex(int index) {
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}
}
