/*
 * Checks that whitelisting a package on the cache whitelist page takes it out of the app-cache
 * scan of the standard clean. cachesListed runs an AppSizeScanner to its end and collects what it
 * reports, and the test calls it once before and once after the tap to compare. Packages come from
 * StorageRankPageTest.install, which gives each a cache size through PackageStats.
 */
package com.ucweb.master.ui.page;

import static com.ucweb.master.fileclean.CleanPages.find;
import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static com.ucweb.master.ui.page.AppUninstallPageTest.startMainProcess;
import static com.ucweb.master.ui.page.StorageRankPageTest.install;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.fileclean.model.size.AppSizeScanner;
import com.ucweb.master.model.ShortcutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheWhiteListPageTest {

    /** The packages whose caches the standard clean's app-cache scan lists. */
    static List<String> cachesListed() throws Exception {
        List<String> listed = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final.
        boolean[] ended = {false};
        AppSizeScanner scanner = new AppSizeScanner();
        // The listener is added before execute, so it is in place for the scan's first event.
        scanner.initTaskState().addListener(new EventListener() {
            @Override
            public void onEvent(Object sender, int event, Object data) {
                // Event 1 adds the PooledMap's entry 0 for each listed package ("" when absent);
                // event 2 marks the end of the scan.
                if (event == 1) {
                    listed.add(((PooledMap) data).getOrDefault(0, ""));
                } else if (event == 2) {
                    ended[0] = true;
                }
            }
        });
        scanner.execute();
        // Blocks until event 2, so the returned list is complete.
        waitUntil(() -> ended[0]);
        return listed;
    }

    @Test
    public void aWhitelistedPackageLeavesTheStandardCleansList() throws Exception {
        startMainProcess();
        // Caches of 5000 and 7000 bytes with no code or data, so each package has a cache to list.
        install("com.example.chat", 0, 0, 5000);
        install("com.example.news", 0, 0, 7000);
        // Baseline: both packages are listed before anything is whitelisted.
        assertEquals(2, cachesListed().size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CacheWhiteListPage page = new CacheWhiteListPage(activity);
        activity.setContentView(page);
        page.onShow(false, null);
        // rows is the page's own item list, so the wait below sees it fill as the page loads.
        List<ShortcutItem> rows = page.whiteListPage.items;
        waitUntil(() -> rows.size() == 2);
        // Row order is not assumed; chat is the index of com.example.chat's row.
        int chat = rows.get(0).getTitle().equals("com.example.chat") ? 0 : 1;
        ListView list = find(page, ListView.class);
        // The index is passed as both position and id; the tap whitelists that package.
        list.performItemClick(list, chat, chat);

        // After the tap, only com.example.news is left in the scan.
        assertEquals(List.of("com.example.news"), cachesListed());
    }
}
