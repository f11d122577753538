/*
 * Measures app storage for StorageRankPage. If the page already has ranked items, only their sizes
 * are queried again. Otherwise each user-installed app other than this one becomes an AppItem with
 * an icon, label and timestamp. Each size comes from the hidden getPackageSizeInfo, awaited
 * through a latch. Every item is published into allItems, which is kept sorted and redrawn, and at
 * the end the items are saved through AppInfoDao unless it is already initialized.
 */
package com.ucweb.master.ui.page;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.storage.AppInfoDao;
import com.ucweb.master.utils.ImageUtils;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.master.utils.comparators.ReverseLongComparator;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

final class StorageSizeScanTask extends SimpleTask {
    final StorageRankPage page;

    @Override
    protected final Object compute(Object data) {
        return initTaskState();
    }

    /**
     * Items are saved only while AppInfoDao is not initialized. Once it is, a finished scan only
     * affects the on-screen list.
     */
    @Override
    protected final void onPostExecute(Object data) {
        if (!AppInfoDao.isInitialized()) {
            AppInfoDao.saveAppInfos(this.page.allItems);
        }
    }

    @Override
    protected final void onProgressUpdate(Object data) {
        AppItem item = (AppItem) data;
        this.page.allItems.add(item);
        // Re-sorting after each add keeps the list largest first while sizes arrive.
        Collections.sort(this.page.allItems, new ReverseLongComparator());
        this.page.adapter.notifyDataSetChanged();
    }

    private StorageSizeScanTask(StorageRankPage storageRankPage) {
        this.page = storageRankPage;
    }

    StorageSizeScanTask(StorageRankPage storageRankPage, byte unused) {
        this(storageRankPage);
    }

    private Integer initTaskState() {
        List<PackageInfo> infos;
        PackageManager pm = AppContext.getPackageManager();

        // A non-empty rankedItems list selects the refresh path, which reuses those items and
        // returns without reading the package list.
        if (this.page.rankedItems != null && this.page.rankedItems.size() > 0) {
            for (final AppItem item : this.page.rankedItems) {
                if (isCancelRequested()) {
                    return null;
                }

                // A fresh latch per item makes the loop handle one package at a time. The observer
                // callback counts it down, and await blocks until then with no timeout.
                final CountDownLatch latch = new CountDownLatch(1);
                try {
                    // getPackageSizeInfo is hidden, so it is called reflectively and the result awaited
                    Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    method.invoke(pm, item.getAppName(), new IPackageStatsObserver.Stub() {

                        @Override
                        public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                            if (packageStats != null) {
                                // Size is cache plus code plus data bytes; for example, 2 MB
                                // cache, 10 MB code and 5 MB data give 17 MB. With null stats, the
                                // item keeps its previous size.
                                item.setSize(packageStats.cacheSize + packageStats.codeSize + packageStats.dataSize);
                            }
                            latch.countDown();
                        }
                    });
                    latch.await();
                } catch (Exception ignored) {
                }
                // If reflection fails, the wait is skipped and the item is still published with
                // whatever size it already had.
                publishProgress(item);
            }

            return null;
        }

        // This point is reached only when there are no ranked items. Failing to read the installed
        // packages ends the scan with nothing published.
        try {
            infos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception ignored) {
            return null;
        }

        String pkg = AppContext.getAppContext().getPackageName();
        for (PackageInfo info : infos) {
            if (isCancelRequested()) {
                return null;
            }

            if (info.packageName.equals(pkg)) {
                continue;
            }
            final ApplicationInfo appInfo = info.applicationInfo;
            if (PackageUtils.isUserApp(appInfo) && appInfo.sourceDir != null) {
                final AppItem item = new AppItem();
                Drawable image = null;
                try {
                    image = appInfo.loadIcon(pm);
                } catch (OutOfMemoryError e) {
                }
                item.setData(ImageUtils.fromDrawable(image));
                // The label is stored with setPackageName and the package name with setAppName,
                // and getAppName is the value sent to getPackageSizeInfo.
                item.setPackageName(appInfo.loadLabel(pm).toString());
                item.setAppName(appInfo.packageName);
                item.setTimestamp(System.currentTimeMillis());
                final CountDownLatch latch2 = new CountDownLatch(1);

                try {
                    Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    method.invoke(pm, item.getAppName(), new IPackageStatsObserver.Stub() {

                        @Override
                        public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                            if (packageStats != null) {
                                item.setSize(packageStats.cacheSize + packageStats.codeSize + packageStats.dataSize);
                            }
                            latch2.countDown();
                        }
                    });
                    latch2.await();
                } catch (Exception ignored) {
                }
                publishProgress(item);
            }
        }
        return null;
    }
}
