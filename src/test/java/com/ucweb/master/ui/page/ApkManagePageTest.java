/*
 * Tests ApkManagePage and AppRecyclePage, each hosted in a plain Activity after
 * AppUninstallPageTest.startMainProcess. copyApk copies APKs bundled as test resources into
 * folders on external storage. The first test checks which folders the scan walks, the level given
 * to each file and that delete removes only the checked files. The second checks that the recycle
 * bin loads backups added after a visit that found none.
 */
package com.ucweb.master.ui.page;

import static com.ucweb.master.fileclean.CleanPages.find;
import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static com.ucweb.master.ui.page.AppUninstallPageTest.startMainProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ucweb.master.base.BackupConfig;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.storage.FolderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApkManagePageTest {

    /**
     * The resource must exist under /apk/. Without REPLACE, Files.copy throws if the target file
     * already exists. The folders are created first because fresh storage does not have them.
     */
    public static File copyApk(String name, File dir) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = ApkManagePageTest.class.getResourceAsStream("/apk/" + name)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    @Test
    public void listsApkFilesWithTheirStateAndDeletesTheCheckedOnes() throws Exception {
        startMainProcess();
        // version 1 installed, the file on storage holds version 2
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionCode = 1;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The installed copy is version 1, older than the file's version 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        File downloads = new File(FileUtils.EXTERNAL_STORAGE_DIR, "download");
        File newer = copyApk("com.example.game.apk", downloads);
        File notInstalled = copyApk("com.example.tool.apk", new File(FileUtils.EXTERNAL_STORAGE_DIR, "apps"));
        File broken = new File(downloads, "broken.apk");
        // Three bytes do not form a readable package.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        // a folder on the ignore list is not walked
        File ignored = new File(FileUtils.EXTERNAL_STORAGE_DIR, "Backup");
        copyApk("com.example.tool.apk", ignored);
        FolderDao.getInstance().saveFolder(ignored.getPath(), 0);
        // nor is the recycle bin's backup folder
        copyApk("com.example.tool.apk", new File(BackupConfig.backupPath));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApkManagePage page = new ApkManagePage(activity);
        activity.setContentView(page);
        page.onShow(false, null);
        // scanner.test() turns true when the scan is done. The idle then delivers the results the
        // scan posted to the main looper.
        waitUntil(() -> page.scanner.test());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the files in download and apps count. The copies in Backup and in the backup folder
        // are not found.
        assertEquals(3, page.apkItems.size());

        Map<String, AppItem> byPath = new HashMap<>();
        for (AppItem item : page.apkItems) {
            // Keyed by getSummary, which holds each file's path.
            byPath.put(item.getSummary(), item);
        }
        // The asserts fix the levels: 2 for a file newer than the installed version, 4 for a
        // package that is not installed, 5 for a file that cannot be read as a package.
        assertEquals(2, byPath.get(newer.getPath()).getLevel());
        assertEquals("com.example.game", byPath.get(newer.getPath()).getAppName());
        assertEquals(4, byPath.get(notInstalled.getPath()).getLevel());
        assertEquals(5, byPath.get(broken.getPath()).getLevel());

        // check the not-installed and the broken file, then delete
        ListView list = find(page, ListView.class);
        // Each click toggles one row's check. Every row except the game file gets checked.
        for (int i = 0; i < page.apkItems.size(); i++) {
            if (!page.apkItems.get(i).getSummary().equals(newer.getPath())) {
                list.performItemClick(list, i, i);
            }
        }
        LinearLayout content = find(page, LinearLayout.class);
        // Takes the last child of the first LinearLayout the search finds, so this depends on the
        // layout's child order.
        content.getChildAt(content.getChildCount() - 1).performClick(); // the delete button
        assertFalse(notInstalled.exists());
        assertFalse(broken.exists());
        assertTrue(newer.exists());
        // The list shrinks as soon as the click returns, without running the looper.
        assertEquals(1, page.apkItems.size());
    }

    @Test
    public void recycleBinListsBackupsAddedAfterAnEmptyVisit() throws Exception {
        startMainProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRecyclePage page = new AppRecyclePage(activity);
        activity.setContentView(page);
        // a visit without storage shows the empty view (hooks: shown, then its transition ends)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        page.onShow(false, null);
        page.onDismiss(false, null);
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The backup is added with storage mounted. The second visit must load it rather than keep
        // the earlier empty result.
        copyApk("com.example.game.apk", new File(BackupConfig.backupPath));
        page.onShow(false, null);
        page.onDismiss(false, null);
        // The recycle list fills in the background, so the wait ends once it has an entry.
        waitUntil(() -> !page.recycleList.isEmpty());
        assertEquals(View.GONE, page.emptyView.getVisibility());
    }
}
