/*
 * Shows a list of AppItem entries through RecycleAdapter, with a centered TextView that stands in
 * for the list when there is nothing to show. recycleList is the list the adapter was built with;
 * onShow empties it and brings the list back into view. onDismiss starts an AppScanTask when
 * external storage is mounted, and otherwise puts the no-SD-card text in the empty view and shows
 * it. onCleanup cancels the task if one was started.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.adapter.RecycleAdapter;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.utils.StorageUtils;
import com.ucweb.ui.util.DensityUtil;

import java.util.ArrayList;

import mobi.uclean.R;

public class AppRecyclePage extends SceneViewBase
{
	private NavigationBar navigationBar;
	private LinearLayout rootLayout;
	private ListView listView;
	TextView emptyView;

	RecycleAdapter adapter;
	/**
	 * Created at field initialization, so it exists before the constructor hands it to
	 * RecycleAdapter.
	 */
	ArrayList<AppItem> recycleList = new ArrayList<AppItem>();
	/**
	 * Holds the most recent scan task and stays null until one is started; each start overwrites
	 * it, so onCleanup cancels only the latest.
	 */
	private AppScanTask loader;

	@Override
	public final void onShow(boolean alternativeAnim, PooledMap params)
	{
		// Drops the previous entries and tells the adapter, so no stale rows remain on screen, and
		// shows the list again in place of a previous visit's empty view.
		recycleList.clear();
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onDismiss(boolean alternativeAnim, PooledMap params)
	{
		// The scan runs only when external storage is mounted.
		if (StorageUtils.isExternalMounted())
		{
			loader = new AppScanTask(this, (byte) 0);
			loader.execute();
		}
		else {
			emptyView.setText(R.string.memory_tips_sd_nohave);
			showEmptyView();
		}
	}

	/**
	 * Keeps exactly one of the two views visible, the empty text replacing the list.
	 */
	final void showEmptyView()
	{
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public final void onCleanup()
	{
		// No task exists if storage was never mounted when the page was dismissed.
		if (loader != null)
		{
			loader.cancel();
		}
	}

	public AppRecyclePage(Context context)
	{
		super(context);
		navigationBar = new NavigationBar(context);
		int i = (int) context.getResources().getDimension(R.dimen.page_top_container_height);
		navigationBar.setLeftButtonListener(new View.OnClickListener()
		{

			public final void onClick(View view)
			{
				InstanceCache.getInstance(PageFactory.class).goBack();
			}
		});
		
		//ListView
		listView = new ListView(context);
		// A 5 dp gap between rows, converted to pixels.
		listView.setDividerHeight(DensityUtil.toPixels(5.0F));
		adapter = new RecycleAdapter(context, recycleList);
		listView.setAdapter(adapter);
		adapter.setListView(listView);

		// TextView
		emptyView = new TextView(context);
		// The adapter is given both the list and the empty view.
		adapter.setEmptyView(emptyView);
		emptyView.setGravity(Gravity.CENTER);
		// COMPLEX_UNIT_PX because toPixels has already converted the 20 to pixels; passing SP here
		// would scale it twice.
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DensityUtil.toPixels(20.0F));
		emptyView.setVisibility(View.GONE);

		// root layout
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(navigationBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, i));
		// The list and the empty view both ask for all the remaining space; whichever is GONE
		// takes none, so the visible one fills the area below the bar.
		rootLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addView(rootLayout);

		navigationBar.setTitle(getResources().getString(R.string.activity_title_recyle));
		Resources res = getResources();
		emptyView.setTextColor(res.getColor(R.color.secondary_textcolor));
		navigationBar.setBackgroundColor(res.getColor(R.color.page_background));
		setBackgroundColor(res.getColor(R.color.white));
	}

}
