/*
 * Scans the installed packages on the task and publishes one AppItem per kept package as a
 * progress Pair. Each Pair is keyed by the value stored through setPackageName. A package is
 * skipped when its APK path is null or absent on disk, when it is this app itself, or when
 * SystemAppFilter.isSystemPackage matches it. The loop stops early once cancellation is requested.
 * The task's result is always null.
 */
package com.ucweb.master.appmanager.uninstall;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.collect.Pair;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.FileUtils;
import com.ucweb.master.memboost.store.running.lists.system.SystemAppData;
import com.ucweb.master.memboost.store.running.lists.system.SystemAppList;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.utils.PackageUtils;

import java.io.File;
import java.util.List;

public final class AppScanTask extends SimpleTask {
    
    /**
     * @see SimpleTask#compute
     *      () This async task is used to query the installed applications.
     */
    @Override
    protected final Object compute(Object arg)
    {
        return initTaskState();
    }
    
    /**
     * Results reach listeners only through publishProgress; the Integer return value is always
     * null.
     */
    private Integer initTaskState()
    {
        PackageManager localPackageManager = AppContext.getPackageManager();
        List<PackageInfo> localList = null;
        try
        {
            // Any exception from the package manager leaves the list null, and the scan then
            // publishes nothing.
            localList = localPackageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
          }
          catch (Exception e2){}
          
          if (null != localList)
          {
              String str = AppContext.getAppContext().getPackageName();
              for (int i = 0, size = localList.size(); i < size; ++i)
              {
                  // Cancellation is checked once per package, so it takes effect between items
                  // rather than mid-item.
                  if (isCancelRequested())
                      break;

                  PackageInfo localPackageInfo = (PackageInfo)localList.get(i);
                  ApplicationInfo localApplicationInfo = localPackageInfo.applicationInfo;
                  String apkPath = localApplicationInfo.sourceDir;
                  // The null check on apkPath comes first so FileUtils.exists never receives null.
                  if ((apkPath == null) || (!FileUtils.exists(apkPath)) || (localApplicationInfo.packageName.equals(str)) || (SystemAppFilter.isSystemPackage(localApplicationInfo.packageName)) )
                    continue;

                  AppItem localAppItem = new AppItem();
                  localAppItem.setAppName(localApplicationInfo.packageName);
                  localAppItem.setPackageName(localApplicationInfo.loadLabel(localPackageManager).toString());
                  // Checked state mirrors whether the application is enabled; AppListAdapter
                  // colors row titles by it.
                  localAppItem.setChecked(localApplicationInfo.enabled);
                  Drawable icon = null;
                  try{
                      // An OutOfMemoryError while loading the icon is swallowed, and the item then
                      // carries a null icon.
                      icon = localApplicationInfo.loadIcon(localPackageManager);
                  }catch(OutOfMemoryError e){}
                  localAppItem.setIcon(icon);
                  localAppItem.setVersionName(apkPath);
                  File localFile = new File(apkPath);
                  // Size is the APK file length only; File.length returns 0 if the file cannot be
                  // read.
                  localAppItem.setSize(localFile.length());
                  // For example, "/data/app/x.apk" gives the path "/data/app/x.odex".
                  // String.replace changes every occurrence, and a path without ".apk" leaves the
                  // item's path unset.
                  if (apkPath.contains(".apk"))
                  {
                      String str2 = apkPath;
                      str2 = str2.replace(".apk", ".odex");
                      localAppItem.setPath(str2);
                    }
                    // Visible only for a non-user app whose package is also in the cached system
                    // app list; enabled is true for every non-user app.
                    localAppItem.setVisible(!PackageUtils.isUserApp(localApplicationInfo)
                            && ((SystemAppList) InstanceCache.getInstance(SystemAppData.class).getData()).systemApps().contains(localApplicationInfo.packageName));
                    localAppItem.setEnabled(!PackageUtils.isUserApp(localApplicationInfo));
                  
                    // The key is getPackageName(), which here returns the label passed to
                    // setPackageName above.
                    publishProgress(new Pair<String, Object>(localAppItem.getPackageName(), localAppItem));
                  }
              }
          return null;
    }
    
}
