/*
 * Loads the installed apps that the add-apps page can offer on a background thread, then marks,
 * sorts and hands them to the page on the UI thread. An app is left out if it belongs to a group
 * already in ShortcutStore or has no launch intent. The loop stops early once page.saving is set,
 * and the apps found so far are returned.
 */
package com.ucweb.master.boostbox;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import com.ucweb.base.AppContext;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class InstalledAppLoader extends AsyncTask {
	final BoostBoxAddPage page;
	
	InstalledAppLoader(BoostBoxAddPage page){
		super();
		this.page=page;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadApps();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// Replaces the page's list. Apps whose package is in pendingItems are marked as added
		// before sorting.
		page.items = (List<BoostBoxAddItem>) result;
		if(page.pendingItems != null){
			for(BoostBoxAddItem item:page.items){
				if(page.pendingItems.contains(item.packageName))
					item.added = true;
			}
		}
		// Added items sort first; among items with the same added state, those with selectedFlag
		// false come first. For example, A (added), B (not added, unflagged) and C (not added,
		// flagged) sort as A, B, C. Collections.sort is stable, so ties keep their load order.
		Collections.sort(page.items, new Comparator(){
			@Override
			public final int compare(Object result1, Object result2){
				BoostBoxAddItem item1 = (BoostBoxAddItem) result1;
				BoostBoxAddItem item2 = (BoostBoxAddItem) result2;
				
				if( (item1.added && !item2.added) || (!item1.added && item2.added)){
					//按已添加优先，未添加次级排序
					return item1.added?-1:1;
				}
				if(item1.selectedFlag == item2.selectedFlag)
					return 0;
				else{
					//带标记的项目排在后面
					return item1.selectedFlag?1:-1;
				}
			}
		});
		page.adapter.notifyDataSetChanged();
		// The empty tip shows whenever nothing was loaded, including when the package query
		// failed.
		page.emptyTip.setVisibility(page.items.isEmpty()?View.VISIBLE:View.GONE);
	}

	private List<BoostBoxAddItem> loadApps(){
		List<BoostBoxAddItem> appList = new ArrayList<BoostBoxAddItem>();
        PackageManager pkManager = AppContext.getPackageManager();
        List<PackageInfo> packages = null;
        try{
        	// Any exception from the query leaves packages null, and an empty list is returned.
        	packages = pkManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception ex) {
        	//获取失败时返回空列表
        }
        if(packages == null) return appList;
        for (PackageInfo info: packages) {
        	//页面要求停止时中断加载
        	if(page.saving) break;
        	
        	ApplicationInfo app = info.applicationInfo;
        	if(app == null)
        		continue;
        	String packageName = app.packageName;
        	//包含在已创建的分类中
            if (ShortcutStore.getInstance().containsPackage(packageName)) {
                continue;
            }
            //无启动入口
            Intent launchIntent = AppContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent == null) 
                continue;
            
            BoostBoxAddItem appEntry = new BoostBoxAddItem(page,packageName);
            // The flag is set for apps that PackageUtils.isUserApp rejects; the comparator sorts
            // them after the others.
            appEntry.selectedFlag = !PackageUtils.isUserApp(app);
            appList.add(appEntry);
        }
        return appList;
	}
}
