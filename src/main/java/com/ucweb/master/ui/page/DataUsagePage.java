/*
 * Lists per-app data usage, sorted by total traffic, beneath a navigation bar with a back button.
 * onShow fills usageList from NetflowDao when that already has rows, and otherwise starts a
 * NetFlowDbInitTask. onHide empties the list and drops the task reference, and onCleanup cancels a
 * task that is still held. onRefresh drops selected entries whose package no longer has an APK
 * file.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.model.FileEntry;
import com.ucweb.master.storage.NetflowDao;
import com.ucweb.master.ui.adapter.AppUninstallAdapter;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.UcListView;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.master.utils.comparators.TotalFlowComparator;
import com.ucweb.base.model.PooledMap;
import com.ucweb.ui.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.uclean.R;

public class DataUsagePage extends SceneViewBase
{
    /**
     * Passed to the adapter in the constructor. Every change made to it here is followed by
     * notifyDataSetChanged so the rows redraw.
     */
    List<FileEntry> usageList = new ArrayList<FileEntry>();

    private LinearLayout container;

    private NavigationBar navBar;

    private UcListView listView;

    private NetFlowDbInitTask loadTask;

    AppUninstallAdapter adapter;

    public DataUsagePage(Context context)
    {
        super(context);
        Resources res = getResources();

        navBar = new NavigationBar(context);
        navBar.setTitle(res.getString(R.string.by_date_usage));
        navBar.setBackgroundColor(res.getColor(R.color.page_background));


        // The cast to int truncates the dimension; the result is the navigation bar's fixed
        // height.
        int header_height = (int) (res.getDimension(R.dimen.page_top_container_height));
        navBar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        adapter = new AppUninstallAdapter(context);

        adapter.setApps(usageList);

        UcListView list = new UcListView(context);

        int tb = DensityUtil.dpToPx(5.0f);
        list.setPadding(tb,tb, tb, tb);
        list.setDividerHeight(tb);

        list.setAdapter(adapter);
        this.listView = list;

        container = new LinearLayout(context);

        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(navBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, header_height));
        // WRAP_CONTENT together with weight 1 makes the list take up the space left below the bar.
        container.addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        container.setBackgroundColor(res.getColor(R.color.activity_bg_color));
        addView(container);
    }


    @Override
    public final void onRefresh()
    {
        if (adapter != null && adapter.getSelected() != null)
        {
            List<FileEntry> unInstalled = adapter.getSelected();

            // The adapter is notified as soon as each entry is removed. Entries whose APK is still
            // present stay in the list, and the selection is cleared afterwards in every case.
            for (FileEntry i : unInstalled)
            {
                if (!PackageUtils.hasApkFile(i.getName()))
                {
                    usageList.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }

            adapter.clearSelected();
        }
    }

    @Override
    public final void onShow(boolean finish, PooledMap extraData)
    {
        ArrayList<FileEntry> tmpList = NetflowDao.getNetflowList();

        // A non-empty result is sorted and appended. onShow does not clear the list first, so it
        // depends on onHide having emptied it to avoid duplicate rows.
        if (tmpList != null && tmpList.size() > 0)
        {
            Collections.sort(tmpList, new TotalFlowComparator());
            usageList.addAll(tmpList);
            adapter.notifyDataSetChanged();
        }
        else
        {
            // A null or empty result starts the background task. The reference is kept so that
            // onCleanup can cancel it.
            loadTask = new NetFlowDbInitTask(this, (byte) 0);
            loadTask.execute();
        }
    }

    @Override
    public final void onCleanup()
    {
        if (loadTask != null)
        {
            loadTask.cancel();
        }
    }

    @Override
    public final void onHide()
    {
        usageList.clear();
        adapter.notifyDataSetChanged();
        // After this reference is dropped, a later onCleanup no longer cancels a task that was
        // started before this hide.
        loadTask = null;
    }
}
