/*
 * A vertical page with a navigation bar above a list. The list rows come from WhiteListAdapter,
 * backed by the items list that this page owns. Tapping a row asks the adapter to toggle that
 * item's selection. reload starts an InstalledAppScanTask to fill the data. Detaching from the
 * window clears the items and refreshes the adapter. The title is set through setTitleStringId,
 * where -1 means no title.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ucweb.master.model.ShortcutItem;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.UcListView;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

/**
 * 应用免疫题.
 */
public class WhiteListPage extends LinearLayout {
	/**
	 * -1 means no title resource has been given.
	 */
	private int titleStringId = -1;
	private NavigationBar navBar;
	private UcListView listView;
	// 数据集.
	List<ShortcutItem> items;
	WhiteListAdapter adapter;
	boolean loading = false;
	WhiteListCallback pageListener;

	public WhiteListPage(Context context, WhiteListCallback callback) {
		super(context);
		this.pageListener = callback;
		LinearLayout parent = this;
		parent.setOrientation(LinearLayout.VERTICAL);
		navBar = new NavigationBar(context);
		int h = (int) context.getResources().getDimension(R.dimen.page_top_container_height);
		parent.addView(navBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h));

		listView = new UcListView(context);
		parent.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		listView.setOnItemClickListener(itemClickListener);

		items = new ArrayList<ShortcutItem>();
		adapter = new WhiteListAdapter(this, context);
		listView.setAdapter(adapter);

		Resources resources = getResources();
		// During construction titleStringId still holds its initial -1, so the title actually
		// comes from setTitleStringId.
		if (titleStringId != -1) {
			navBar.setTitle(resources.getString(titleStringId));
		}
		setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void setTitleStringId(int stringId) {
		titleStringId = stringId;
		// Passing -1 leaves the current title unchanged instead of clearing it.
		if (titleStringId != -1) {
			navBar.setTitle(getResources().getString(titleStringId));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing on detach empties the list. A page attached again shows nothing until reload
		// runs.
		items.clear();
		adapter.notifyDataSetChanged();
	}

	public void setTopBackListener(OnClickListener listener) {
		navBar.setLeftButtonListener(listener);
	}

	Runnable completeRunnable;

	public void setOnCompleteRunnable(Runnable runnable) {
		completeRunnable = runnable;
	}


	public final void reload() {
		loading = false;
		// reload resets loading to false before starting a new scan bound to this page. The byte
		// argument only selects that constructor.
		new InstalledAppScanTask(this, (byte) 0).execute();
	}

	public final void startLoading() {
		loading = true;
	}

	public void setLeftButtonListener(OnClickListener listener) {
		navBar.setLeftButtonListener(listener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// This assumes adapter rows are in the same order as items, so position indexes both.
			adapter.toggleSelection(items.get(position));
		}
	};
}
