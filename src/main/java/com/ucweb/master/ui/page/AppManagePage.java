/*
 * Builds an app-management menu: a navigation bar with a back button, three rows that each ask the
 * shared PageFactory to show a numbered page on the MainScene, and a fourth row that opens and
 * closes a list shown beneath it. The list is backed by PageAdapter over PageIndex entries 1, 2
 * and, on SDK above 7, 3. Clicking an entry either opens the system battery-usage screen or shows
 * another numbered page. setExpanded keeps the expanded flag, the list's visibility, the toggle
 * row's divider and its arrow in step, and the constructor calls it so the list starts open.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.boostbox.BoostBoxHelper;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.adapter.PageAdapter;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.UcListView;
import com.ucweb.ui.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

public class AppManagePage extends SceneViewBase
{

	private NavigationBar navigationBar;
	private AppManageItemView uninstallButton;// 卸载、管理应用
	private AppManageItemView topConsumingButton;// 耗电排行
	private AppManageItemView clearApkButton;// 清理安装包
	private AppManageItemView boostBoxButton;

	private LinearLayout rootLayout;
	private LinearLayout contentLayout;
	private UcListView appList;

	PageAdapter adapter;
	private List<PageIndex> items;
	/**
	 * Mirrors whether appList is visible; setExpanded writes it, and the toggle row's click flips
	 * it.
	 */
	boolean expanded;

	/**
	 * Re-applies all four pieces of state on every call, so passing the current value again does
	 * no harm.
	 */
	final void setExpanded(boolean flag)
	{
		expanded = flag;
		Resources resources = getResources();
		topConsumingButton.setExpandDividerVisible(flag);
		// GONE rather than INVISIBLE, so the collapsed list takes no space in contentLayout.
		appList.setVisibility(flag ? View.VISIBLE : View.GONE);
		topConsumingButton.setIndicator(resources
				.getDrawable(flag ? R.drawable.rank_indicator_up
						: R.drawable.right_indicator));
	}

	@Override
	public final void onShow(boolean alternativeAnim, PooledMap params)
	{
		// Re-evaluated on every show, so the tip disappears once BoostBoxHelper stops asking for
		// it.
		boostBoxButton.setNewFeatureTipVisible(BoostBoxHelper.shouldShowNewFeature());
	}

	@Override
	public final void onDismiss(boolean alternativeAnim, PooledMap params)
	{
		appList.requestFocus();
	}

	public AppManagePage(Context context)
	{
		super(context);
		// Used as the layout weight of contentLayout, so it takes the height left below the
		// navigation bar.
		float f = 1.0F;
		Resources resources = getResources();
		LinearLayout.LayoutParams layoutparams, layoutparams1, layoutparams2;
		// titlebar
		navigationBar = new NavigationBar(context);
		int i = (int)context.getResources().getDimension(R.dimen.page_top_container_height);
		// -1 is MATCH_PARENT; the height is the dimension truncated to whole pixels.
		layoutparams = new LinearLayout.LayoutParams(-1,i);
		navigationBar.setLayoutParams(layoutparams);
		navigationBar
				.setLeftButtonListener(new android.view.View.OnClickListener()
				{

					public final void onClick(View view)
					{
						InstanceCache.getInstance(PageFactory.class).goBack();
					}
				});
		i = (int)resources.getDimension(R.dimen.app_manage_group_height);
		// One params object is shared by the uninstall, clear-apk and boost-box rows, so changing
		// it changes all three.
		layoutparams1 = new LinearLayout.LayoutParams(-1,i);
		uninstallButton = new AppManageItemView(this, context);
		uninstallButton.setLayoutParams(layoutparams1);
		uninstallButton
				.setOnClickListener(new android.view.View.OnClickListener()
				{

					public final void onClick(View view)
					{
						// Page number 12 and the MainScene instance are passed to PageFactory,
						// which decides what to show.
						InstanceCache.getInstance(PageFactory.class).showPage(
								InstanceCache.getInstance(MainScene.class), 12);
					}
				});
		// boostbox按钮
		boostBoxButton = new AppManageItemView(this, context);
		boostBoxButton.setLayoutParams(layoutparams1);
		boostBoxButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public final void onClick(View view)
			{
				 InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 20);
			}
		});
		// 清理安装包
		clearApkButton = new AppManageItemView(this, context);
		clearApkButton.setLayoutParams(layoutparams1);
		clearApkButton.setOnClickListener(new android.view.View.OnClickListener()
		{

			public final void onClick(View view)
			{
				InstanceCache.getInstance(PageFactory.class).showPage(
						InstanceCache.getInstance(MainScene.class), 13);
			}
		});
		topConsumingButton = new AppManageItemView(this, context);
		// The toggle row's divider is driven by setExpanded instead.
		topConsumingButton.hideDivider();
		i = (int)resources.getDimension(R.dimen.app_manage_group_height);
		layoutparams2 = new LinearLayout.LayoutParams(-1,i);
		topConsumingButton.setLayoutParams(layoutparams2);
		topConsumingButton
				.setOnClickListener(new android.view.View.OnClickListener()
				{

					public final void onClick(View view)
					{
						setExpanded(!expanded);
					}
				});
		appList = new UcListView(context);
		// A null divider removes the separator lines between list rows.
		appList.setDivider(null);
		items = new ArrayList<PageIndex>();
		items.add(new PageIndex(1));
		items.add(new PageIndex(2));
		// Entry 3 is added only on API level 8 and above; on older platforms the list has two rows
		// and case 3 never fires.
		if (android.os.Build.VERSION.SDK_INT > 7)
		{
			items.add(new PageIndex(3));
		}
		adapter = new PageAdapter(getContext(), items);
		appList.setAdapter(adapter);
		// itemClickListener is a field initializer, and those run before the constructor body, so
		// it is already set here.
		appList.setOnItemClickListener(itemClickListener);
		// content layout
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		layoutparams = new LinearLayout.LayoutParams(-1, -2, f);
		contentLayout.setLayoutParams(layoutparams);
		// The order of addView calls fixes the top-to-bottom order: uninstall, clear apk, boost
		// box, the toggle row, then its list.
		contentLayout.addView(uninstallButton);
		contentLayout.addView(clearApkButton);
		contentLayout.addView(boostBoxButton);
		contentLayout.addView(topConsumingButton);
		contentLayout.addView(appList);
		// root layout
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(navigationBar);
		rootLayout.addView(contentLayout);

		addView(rootLayout, new FrameLayout.LayoutParams(-1, -1));

		// Must run after appList and topConsumingButton exist, since it dereferences both.
		setExpanded(true);
		Resources resources1 = getResources();
		navigationBar.setTitle(resources1.getString(R.string.app_manage));
		uninstallButton.setTitle(resources1.getString(R.string.uninstall_app));
		topConsumingButton.setTitle(resources1
				.getString(R.string.app_top_consuming));
		clearApkButton.setTitle(resources1.getString(R.string.clear_apk));
		boostBoxButton.setTitle(resources1.getString(R.string.boost_box));

		Resources resources2 = getResources();
		navigationBar.setBackgroundColor(resources2
				.getColor(R.color.page_background));
		ThemeColors themecolors = ThemeManager.getTheme();
		// These icons come from the current ThemeColors rather than from Resources.
		uninstallButton.setIcon(themecolors.getDrawable(1545119524));
		topConsumingButton.setIcon(resources2
				.getDrawable(R.drawable.squander_icon));
		clearApkButton.setIcon(themecolors.getDrawable(1401593871));
		boostBoxButton.setIcon(resources2.getDrawable(R.drawable.boost_box_icon));

		// The toggle row gets its arrow from setExpanded, so only the other three rows are set
		// here.
		uninstallButton.setIndicator(resources2
				.getDrawable(R.drawable.right_indicator));

		clearApkButton.setIndicator(resources2
				.getDrawable(R.drawable.right_indicator));
		boostBoxButton.setIndicator(resources2.getDrawable(R.drawable.right_indicator));
		// -1 as a color int is 0xFFFFFFFF, opaque white.
		setBackgroundColor(-1);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public final void onItemClick(AdapterView<?> adapterview, View view,
				int i, long l)
		{
			// Dispatches on the entry's PageIndex number rather than its position, so the switch
			// stays correct whatever order items holds.
			PageIndex index = (PageIndex) adapter.getItem(i);
			int j = index.getIndex();
			switch (j)
			{
				case 2:
					InstanceCache.getInstance(PageFactory.class).showPage(
							InstanceCache.getInstance(MainScene.class), 14);
					break;
				case 1: {
					try {
						// If no activity handles this action, startActivity throws; the catch
						// shows a short toast instead of crashing.
						getContext().startActivity(new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
					} catch (Exception e) {
						Toast.makeText(getContext(), getResources().getString(R.string.power_summury_not_supportted),
								Toast.LENGTH_SHORT).show();
					}
				}
					break;
				case 3: {
					InstanceCache.getInstance(PageFactory.class).showPage(
							InstanceCache.getInstance(MainScene.class), 15);
				}
					break;
				// Any other index is ignored.
				default:
					break;
			}
		}
	};

}
