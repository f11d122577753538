/*
 * ListView with scroll bars and fading edges off, a transparent cache hint and a fixed selector,
 * which can optionally measure itself at full content height.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.widget.ListView;

import mobi.uclean.R;

public class UcListView extends ListView {
	private boolean expanded = false;
	
	public UcListView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		setCacheColorHint(0);
		setSelector(getResources().getDrawable(R.drawable.listview_item_selector));
		
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// Integer.MAX_VALUE >> 2 is 536870911, which fits the 30-bit size field of a
			// MeasureSpec; with AT_MOST the list measures every row and reports their total
			// height.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
}
