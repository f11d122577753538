/*
 * Vertical view pairing a breadcrumb bar with a list for browsing a tree. setAdapter wraps a
 * TreeDataProvider in a TreePathAdapter and reloads it; tapping a crumb sends its path tag through
 * navigateTo into the adapter, and list item clicks go to the adapter when one is set.
 * saveScrollState and restoreScroll let a caller save and restore the list position.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import mobi.uclean.R;

public class UcTreeListView extends LinearLayout {

	ListView listView = null;
	UcLevelCrumbsView crumbsView = null;
	private View divider = null;
	
	Object secondaryData = null;
	private Object primaryData = null;
	
	int firstVisiblePosition = 0;
	int firstVisibleOffset = 0;
	
	TreePathAdapter adapter = null;
	OnItemClickListener itemClickListener = null;

	public UcTreeListView(Context context) {
		super(context);
		init(context);
	}

	public UcTreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.uc_tree_listview, this,
				true);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setPadding(0, 0, 0, 0);

		crumbsView = (UcLevelCrumbsView) findViewById(R.id.tv_file_path);
		divider = findViewById(R.id.top_divider);
		listView = (ListView) findViewById(R.id.listview_filelist);
		
		listView.setVerticalScrollBarEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setHorizontalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		
		crumbsView.setOnLevelItemClickListener(new LevelItemClickListener() {

			@Override
			public void onLevelClick(String path) {
				UcTreeListView.this.navigateTo(path);
			}
			
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With an adapter set, clicks on enabled rows go to the adapter and the listener
				// from setOnItemClickListener is not called; that listener runs only when no
				// adapter is set.
				if (null != adapter) {
					if (adapter.isEnabled(position)) {
						TreePathAdapter.dispatchItemClick(adapter, parent, view, position, id);
					}
				} else if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		
		Resources rs = getResources();
		listView.setSelector(rs.getDrawable(R.drawable.listview_item_selector));
		divider.setBackgroundColor(rs.getColor(R.color.scroll_tab_shadow));
		crumbsView.refreshColors();
	}
		
	/**
	 * Requires a non-null adapter from setAdapter; crumb clicks call this with the tapped crumb's
	 * tag, such as "/" or "/a/b".
	 */
	public final void navigateTo(String path) {
		adapter.navigateTo(path);
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		listView.setOnItemLongClickListener(listener);
	}
	
	/**
	 * Overloads rather than overrides View.setOnTouchListener because the parameter type differs,
	 * and attaches the tracker to the inner list instead of this view.
	 */
	public void setOnTouchListener(TouchPointTracker listener) {
		listView.setOnTouchListener(listener);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setListDivider(Drawable divider) {
		listView.setDivider(divider);
	}
	
	public void setListDividerHeight(int height) {
		listView.setDividerHeight(height);
	}
	
	public final ListView getListView() {
		return listView;
	}

	/**
	 * A null dataSource clears the adapter and skips reload; primaryData goes to the adapter,
	 * while secondaryData is only stored here.
	 */
	public void setAdapter(TreeDataProvider dataSource, Object primaryData, Object secondaryData) {
		if (null != dataSource) {
			adapter = new TreePathAdapter(this, dataSource, primaryData);
		} else {
			adapter = null;
		}
		listView.setAdapter(adapter);
		this.secondaryData = secondaryData;
		this.primaryData = primaryData;
		
		if (null != adapter) {
			adapter.reload();
		}
	}
	
	/**
	 * Requires an adapter, like navigateTo.
	 */
	public final void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Takes the pair from saveScrollState: from is the row position and to is the pixel offset of
	 * that row's top.
	 */
	public final void restoreScroll(int from, int to) {
		listView.requestFocusFromTouch();
		listView.setSelectionFromTop(from, to);
		listView.clearFocus();
	}

	/**
	 * Returns {first visible position, top of first child} and also keeps both in fields; for row
	 * 12 scrolled 30px up it returns {12, -30}, and an empty list gives offset 0.
	 */
	public final int[] saveScrollState() {
		int[] offset = new int[2];
		firstVisiblePosition = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		firstVisibleOffset = (v == null) ? 0 : v.getTop();
		
		offset[0] = firstVisiblePosition;
		offset[1] = firstVisibleOffset;
		
		return offset;
	}
}
