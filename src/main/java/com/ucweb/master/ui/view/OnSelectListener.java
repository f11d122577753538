/*
 * Receives an ItemHolder carrying the position and view of the selected item.
 */
package com.ucweb.master.ui.view;

public interface OnSelectListener {
	void onSelect(ItemHolder holder);
}
