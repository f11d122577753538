/*
 * Checks that the storage rank page orders apps by total size, largest first. install registers a
 * package together with PackageStats, so the page measures each app from the sizes given here.
 * CacheWhiteListPageTest uses it too, for cache sizes. After onShow the test waits for all three
 * apps, then reads the adapter row by row.
 */
package com.ucweb.master.ui.page;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static com.ucweb.master.ui.page.AppUninstallPageTest.startMainProcess;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import com.ucweb.master.model.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageRankPageTest {

    /**
     * code, data and cache are byte counts; sourceDir only names a path and no file is written.
     */
    static void install(String pkg, long code, long data, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.cacheSize = cache;
        // addPackage with stats makes the shadow package manager report these sizes for the
        // package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    @Test
    public void ranksAppsByTheirMeasuredSize() throws Exception {
        startMainProcess();
        install("com.example.small", 1000, 0, 0);
        install("com.example.big", 4000, 3000, 2000);
        install("com.example.mid", 2000, 1000, 500);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StorageRankPage page = new StorageRankPage(activity);
        activity.setContentView(page);
        page.onShow(false, null);
        // The adapter is read only once allItems holds all three apps.
        waitUntil(() -> page.allItems.size() == 3);

        String[] order = {"com.example.big", "com.example.mid", "com.example.small"};
        // Each size is code + data + cache: big 4000+3000+2000 = 9000, mid 2000+1000+500 = 3500,
        // small 1000, so the ranked order is the reverse of nothing installed: big, mid, small.
        long[] sizes = {9000, 3500, 1000};
        for (int i = 0; i < 3; i++) {
            AppItem row = (AppItem) page.adapter.getItem(i);
            assertEquals(order[i], row.getAppName());
            assertEquals(sizes[i], row.getSize());
        }
    }
}
