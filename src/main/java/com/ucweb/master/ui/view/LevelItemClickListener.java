/*
 * Callback given the path tag of a clicked crumb in UcLevelCrumbsView.
 */
package com.ucweb.master.ui.view;

public interface LevelItemClickListener {
	void onLevelClick(String tag);
}
