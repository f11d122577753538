/*
 * Fills a scene page with a four-column grid whose cells come from ColorGridAdapter, drawn on the
 * page background color.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;

import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public class TestPage extends SceneViewBase{
	public TestPage(Context context) {
		super(context);
		GridView grid = new GridView(this.getContext());
		grid.setNumColumns(4);
		grid.setGravity(Gravity.CENTER);
		grid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.boost_box_item_width));
		// Columns stretch to share the full width, with 5 dp gaps between cells. The transparent
		// selector hides the press highlight.
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setHorizontalSpacing(DensityUtil.dp(5));
		grid.setVerticalSpacing(DensityUtil.dp(5));
		grid.setVerticalScrollBarEnabled(false);
		grid.setAdapter(new ColorGridAdapter(getContext()));
		// Passing -1 for width and height makes the grid fill the page.
		this.addView(grid, -1, -1);
		setBackgroundColor(getResources().getColor(R.color.page_background));
	}
}
