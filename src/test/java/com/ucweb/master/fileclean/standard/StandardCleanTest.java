/*
 * Drives page 4 through a scan and clean over the shared junk tree, with one package registered as
 * installed with a 5000-byte cache. After the page settles, the test checks which paths the model
 * lists and how the items are split. The installed app's cache goes to the system group, its junk
 * to the depth group and the uninstalled package's junk to the residual group. It then checks the
 * installed app's row and the log row, cleans, and verifies the disk, the cleaned size and the
 * size shown.
 */
package com.ucweb.master.fileclean.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;

import com.ucweb.master.fileclean.CleanPages;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.model.scan.ScanServiceTest;
import com.ucweb.master.fileclean.utils.view.AppView;
import com.ucweb.master.fileclean.utils.view.ItemView;
import com.ucweb.master.utils.SizeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

/** Page 4 on files under external storage, with the scan worker at the daemon's end. */
@RunWith(RobolectricTestRunner.class)
public class StandardCleanTest {
    private CleanPages ui;

    @After
    public void tearDown() {
        ui.close();
    }

    @Test
    public void listsRuleJunkCleansTheCheckedAndShowsTheFreedSize() throws Exception {
        ui = new CleanPages();
        ScanServiceTest.makeFiles(ui.root);
        // Only this package is registered as installed, which decides which section each package's
        // junk lands in.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.sourceDir = "/data/app/whatsapp.apk";
        whatsapp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        PackageStats stats = new PackageStats("com.whatsapp");
        // The 5000-byte internal cache, reported through PackageStats, is what the system cache
        // item must show.
        stats.cacheSize = 5000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(whatsapp, stats);

        final StandardCleanView page = (StandardCleanView) ui.pages.getView(4);
        // open returns once the page's state is 5, after which the model holds the scan results.
        ui.open(4, () -> page.state == 5);
        StandardCleaner model = page.cleanModel;
        // Only the level-0 app junk is listed; the crash folder, the APK, the thumbnails and the
        // logs folder are absent.
        assertEquals(new TreeSet<>(Arrays.asList(ui.path("Android/data/com.whatsapp/cache"),
                ui.path("Android/data/com.tencent.mm/cache"), ui.path("tencent/MicroMsg/xlog/1.xlog"))),
                CleanPages.files(model.getRootItem(), new TreeSet<String>()));
        // The installed app's internal cache is in the system cache section.
        CleanItem cache = model.systemGroup.getChildAt(0);
        assertEquals("com.whatsapp", cache.getExtra(0, ""));
        // Extra 3 holds the cache size as a long, equal to the 5000 bytes set above.
        assertEquals(5000L, (long) cache.getExtra(3, 0L));
        // The installed app's junk is in the first section, the uninstalled one's in the residual.
        assertEquals("com.whatsapp", model.depthGroup.getChildAt(0).getExtra(0, ""));
        CleanItem residual = model.residualGroup.getChildAt(0);
        assertEquals("com.tencent.mm", residual.getExtra(0, ""));

        // Check the installed app's group and the residual group's log file through their rows.
        ((AppView) CleanPages.rowOf(page.listView, model.getRootItem(), "WhatsApp")).toggleCheck();
        // Idling applies the group check before the next row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((ItemView) CleanPages.rowOf(page.listView, model.getRootItem(), "Log files")).toggleCheck();
        long selected = model.selectedSize;
        // The checked rows hold at least the 1000-byte cache file and the 300-byte log; the
        // assertion only requires more than their 1300-byte sum.
        assertTrue(selected > 1300);

        ui.clean();
        assertFalse(new File(ui.path("Android/data/com.whatsapp/cache")).exists());
        assertFalse(new File(ui.path("tencent/MicroMsg/xlog/1.xlog")).exists());
        // The uninstalled package's cache was not checked, so it stays although it was listed.
        assertTrue(new File(ui.path("Android/data/com.tencent.mm/cache/b.bin")).exists());
        // Only the matched log file is deleted, not the folder around it.
        assertTrue(new File(ui.path("tencent/MicroMsg/xlog/keep.txt")).exists());
        assertTrue(new File(ui.path("Android/data/com.example.other/cache/c.bin")).exists());
        // Everything selected is freed, and the page formats that same number.
        assertEquals(selected, model.cleanedSize);
        assertEquals(SizeFormatter.formatSize(selected, false), ui.shownSize());
    }
}
