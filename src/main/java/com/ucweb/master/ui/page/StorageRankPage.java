/*
 * Lists apps by storage use: a navigation bar whose back button calls PageFactory.goBack, above a
 * padded list backed by a StorageRankAdapter over allItems. Each onShow clears both item lists,
 * updates the adapter, takes the stored app infos from AppInfoDao and starts a new
 * StorageSizeScanTask for this page. onCleanup cancels the latest task, and onRefresh asks the
 * adapter to refresh its current item.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.storage.AppInfoDao;
import com.ucweb.master.ui.adapter.StorageRankAdapter;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.UcListView;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.ui.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

public class StorageRankPage extends SceneViewBase {

    private NavigationBar navBar;
    private UcListView listView;
    private LinearLayout rootLayout;

    /**
     * The adapter keeps this list instance, so it is cleared in place rather than replaced.
     */
    List<AppItem> allItems = new ArrayList<>();
    StorageRankAdapter adapter;
    /**
     * Replaced by AppInfoDao's list in onShow when that list is non-empty; otherwise it stays as
     * the cleared list.
     */
    List<AppItem> rankedItems = new ArrayList<>();
    private StorageSizeScanTask loadTask;
    
    public StorageRankPage(Context context) {
        super(context);

        final Resources resources = getResources();

        navBar = new NavigationBar(context);
        navBar.setTitle(resources.getString(R.string.by_storage));
        navBar.setBackgroundColor(resources.getColor(R.color.page_background));
        int titleBarHeight = (int) resources.getDimension(R.dimen.page_top_container_height);
        navBar.setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        adapter = new StorageRankAdapter(context, allItems);
        listView = new UcListView(context);
        // One 5 dp value serves as the list padding on all sides and as the gap between rows.
        int padding = (int) DensityUtil.dpToPx(5);
        listView.setPadding(padding, padding, padding, padding);
        listView.setDividerHeight(padding);
        listView.setAdapter(adapter);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(navBar, new LinearLayout.LayoutParams(-1, titleBarHeight));
        // Weight 1 with WRAP_CONTENT height lets the list take the space under the bar.
        rootLayout.addView(listView, new LinearLayout.LayoutParams(-1, -2, 1));
        rootLayout.setBackgroundColor(resources.getColor(R.color.activity_bg_color));
        addView(rootLayout);
    }

    @Override
    public final void onRefresh(){
        // Refreshes only when the adapter has a current item and PackageUtils.hasApkFile is false
        // for its app name.
        if(adapter != null && adapter.getCurrentItem() != null && !PackageUtils.hasApkFile(adapter.getCurrentItem().getAppName())){
            adapter.refreshItem(adapter.getCurrentItem());

        }
    }

    @Override
    public final void onShow(boolean animated, PooledMap args) {
        rankedItems.clear();
        allItems.clear();
        // The adapter is notified right after clearing, so the list shows no stale rows.
        adapter.notifyDataSetChanged();

        ArrayList<AppItem> list = AppInfoDao.getAllAppInfos();
        if(list != null && list.size() > 0){
            rankedItems = list;
        }
        
        // A new task is created on every show and kept in loadTask, so onCleanup can cancel the
        // latest one.
        loadTask = new StorageSizeScanTask(this, (byte) 0);
        loadTask.execute();
    }

    @Override
    public final void onCleanup() {
        if (loadTask != null) {
            loadTask.cancel();
        }
    }
}
