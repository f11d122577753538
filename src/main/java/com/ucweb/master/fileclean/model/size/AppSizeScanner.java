/*
 * Scans the installed packages, measures each one's cache size through a PackageManager size
 * method found by reflection, and reports progress and results as events. onPreExecute fetches the
 * PackageManager, and compute runs scanInstalledApps. Each measured package goes through
 * publishProgress to onProgressUpdate, and onPostExecute fires the final status code. All events
 * go through taskHelper, which stays null until initTaskState creates it. The reflected Method
 * objects are static, so every instance shares them once they have been found.
 */
package com.ucweb.master.fileclean.model.size;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.UserHandle;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.collect.Pair;
import com.ucweb.base.collect.Triple;
import com.ucweb.base.collect.event.EventSource;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.master.fileclean.utils.AppInfoHelper;
import com.ucweb.master.storage.CacheWhitelistDao;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class AppSizeScanner extends SimpleTask {

    /**
     * Created lazily by initTaskState, and every event this task raises is fired through it.
     */
    private EventSource taskHelper;
    /**
     * Looked up on first use and then reused. On API 17+ it takes (name, user id, observer); below
     * that it takes (name, observer).
     */
    private static Method sizeInfoMethod;
    /**
     * Reflected UserHandle.myUserId, which is only looked up and used on API 17+.
     */
    private static Method userIdMethod;
    private PackageManager packageManager;

    @Override
    protected final Object compute(Object param) {
        return scanInstalledApps();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is the Integer status from scanInstalledApps, fired as event 2 under key 1.
        Integer state = (Integer) result;
        PooledMap data = PooledMap.obtain().put(1, state);
        EventSource.fireIfPresent(taskHelper, this, 2, data);
        data.recycle();
    }

    @Override
    protected final void onProgressUpdate(Object data) {
        // Each progress item is (ApplicationInfo, package name, cache bytes) as built in
        // scanInstalledApps. The label goes out as event 3 for every scanned package, even one
        // with no cache.
        Triple<ApplicationInfo, String, Long> appInfo =
            (Triple<ApplicationInfo, String, Long>) data;
        String appName = AppInfoHelper.getAppLabel(appInfo.first);

        PooledMap data2 = PooledMap.obtain().put(1, appName);
        EventSource.fireIfPresent(taskHelper, this, 3, data2);
        data2.recycle();

        //报告每扫描出来的垃圾列表
        if (appInfo.third > 0) {
            // Event 1 carries one cache entry: key 11 is the fixed value 3, key 0 the package
            // name, 1 the label, 2 the icon and 3 the size in bytes.
            PooledMap data3 = PooledMap.obtain()
                .put(11, Integer.valueOf(3))
                .put(0, appInfo.second)
                .put(1, appName)
                .put(2, AppInfoHelper.getAppIcon(appInfo.first))
                .put(3, appInfo.third);
            EventSource.fireIfPresent(taskHelper, this, 1, data3);
            data3.recycle();
        }
    }

    @Override
    protected final void onPreExecute() {
        // Fetched here because compute and queryPackageSize both use this field, so this step has
        // to run before the scan.
        packageManager = AppContext.getPackageManager();
    }

    //returns 0 when finished, 2 when cancelled and -1 when the package list is unavailable
    private Integer scanInstalledApps() {
        if (isCancelRequested()) {
            return 2;
        }

        List<PackageInfo> installedPackages = null;
        try {
            // Any exception from the package query is swallowed and treated like a null list, so
            // the result is -1.
            installedPackages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
        }
        if (installedPackages == null) {
            return -1;
        }

        String appPackageName = AppContext.getAppContext().getPackageName();
        for (int i = 0; i < installedPackages.size(); i++) {
            // Cancellation is checked before each package, so a cancel takes effect between size
            // queries, not during one.
            if (isCancelRequested()) {
                return 2;
            }

            PackageInfo packageInfo = installedPackages.get(i);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo == null) {
                continue;
            }

            // The name is trimmed before the whitelist and self checks. Packages are also skipped
            // when they have no sourceDir.
            String packageName = appInfo.packageName.trim();
            if (CacheWhitelistDao.isWhitelisted(packageName)) {
                continue;
            }

            if (packageName.equals(appPackageName)) {
                continue;
            }

            final String sourceDir = appInfo.sourceDir;
            if (sourceDir == null) {
                continue;
            }

            // queryPackageSize waits for the size callback before returning, so packages are
            // measured one at a time in list order.
            Pair<Long, String> pair = queryPackageSize(packageName);
            if (null == pair) {
                continue;
            }
            publishProgress(new Triple<ApplicationInfo, String, Long>(appInfo, pair.second, pair.first));
        }

        return 0;
    }

    private Pair<Long, String> queryPackageSize(String packageName) {
        // The latch lets this method wait for the asynchronous observer callback. sizeResult is
        // filled by that callback and starts at 0, so a failed query reports a zero cache.
        final CountDownLatch latch = new CountDownLatch(1);
        final Pair<Long, String> sizeResult = new Pair<Long, String>(0L, packageName);

        if (null == sizeInfoMethod) {
            try {
                Class<?>[] paramTypes;
                if (SdkVersion.atLeast(17)) {
                    //three parameters: package name, user id and the observer
                    paramTypes = new Class<?>[] {
                        String.class,
                        Integer.TYPE,
                        IPackageStatsObserver.class
                    };
                } else {
                    paramTypes = new Class<?>[] {
                        String.class,
                        IPackageStatsObserver.class
                    };
                }
                // If the first name is absent, the second name is tried with the same parameter
                // types. If both are absent the field stays null and the lookup runs again on the
                // next call.
                try {
                    sizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo", paramTypes);
                } catch (NoSuchMethodException e) {
                    // From API 26 the overload with a user id is named getPackageSizeInfoAsUser.
                    sizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfoAsUser", paramTypes);
                }
            } catch (NoSuchMethodException e) { /*ignored*/ }
        }

        if (SdkVersion.atLeast(17)) {
            if (null == userIdMethod) {
                try {
                    userIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
                } catch (NoSuchMethodException e) { /*ignored*/ }
            }
        }

        try {
            final ArrayList<Object> parameters = new ArrayList<Object>();
            parameters.add(packageName);
            if (SdkVersion.atLeast(17)) {
                // The user id goes between the package name and the observer to match the API 17+
                // parameter order.
                parameters.add(userIdMethod.invoke(null));
            }

            //get observer, set the result to sizeResult
            //and then use end count of Latch to wait for the
            //cache size of package.
            parameters.add(new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                    // Only cacheSize is kept, and a null stats object leaves the size at 0. The
                    // latch is counted down in every case, so the waiting thread resumes.
                    if (pStats != null) {
                        //on API 17+ a cache size of exactly 12288 bytes counts as empty
                        long cacheSize = SdkVersion.atLeast(17) && (pStats.cacheSize == 12288) ? 0 : pStats.cacheSize;
                        sizeResult.first = cacheSize;
                    }
                    latch.countDown();
                }
            });

            // Any exception thrown here, including from a missing method or user id lookup, skips
            // the await. The method then returns at once with size 0 and the package name.
            sizeInfoMethod.invoke(packageManager, parameters.toArray(new Object[parameters.size()]));
            latch.await();
        } catch (Exception e) { /*ignored*/ }

        return sizeResult;
    }

    public EventSource initTaskState() {
        // The same source is returned on later calls, so listeners added earlier keep receiving
        // events.
        if (taskHelper == null) {
            taskHelper = new ObjectEventSource();
        }
        return taskHelper;
    }

}
