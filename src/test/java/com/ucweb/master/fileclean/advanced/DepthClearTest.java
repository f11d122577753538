/*
 * Drives the page through a whole scan, selection and clean over a real file tree, and checks both
 * the model and the files on disk. The tree is the one ScanServiceTest builds. It adds a 600-byte
 * APK inside a folder saved through FolderDao and a real package file renamed to an upper-case
 * name. The page is opened until its scan settles, and the old log is checked through its row. A
 * dialog must be confirmed before the selected size grows. The clean must delete only what was
 * selected.
 */
package com.ucweb.master.fileclean.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.ucweb.master.fileclean.CleanPages;
import com.ucweb.master.fileclean.model.scan.ScanServiceTest;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.utils.view.ItemView;
import com.ucweb.master.storage.FolderDao;
import com.ucweb.master.ui.page.ApkManagePageTest;
import com.ucweb.master.utils.SizeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import mobi.uclean.R;

/** Page 5 on files under external storage, with the scan worker at the daemon's end. */
@RunWith(RobolectricTestRunner.class)
public class DepthClearTest {
    private CleanPages ui;

    @After
    public void tearDown() {
        ui.close();
    }

    @Test
    public void listsApksLogsAndThumbnailsLeavesIgnoredFoldersAndCleansAfterConfirmation() throws Exception {
        // The log rule's age counts back from the device clock, which Robolectric starts in 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The test files are made under ui.root, so CleanPages must exist before any of them.
        ui = new CleanPages();
        ScanServiceTest.makeFiles(ui.root);
        ScanServiceTest.make(ui.root, "MyBackup/keep.apk", 600, 0);
        // Saving the folder through FolderDao keeps keep.apk out of the listing below, so it is
        // never selected and survives the clean.
        FolderDao.getInstance().saveFolder(ui.path("MyBackup"), 0);
        File upper = new File(ui.path("Download/UPPER.APK")); // an APK of an app not installed
        // The copy gives Download a parseable package, and the rename gives it an upper-case
        // extension that the listing must still pick up.
        assertTrue(ApkManagePageTest.copyApk("com.example.tool.apk", upper.getParentFile()).renameTo(upper));

        final DepthClearView page = (DepthClearView) ui.pages.getView(5);
        // open returns once the page's state is 6; only then does the cleaner's tree hold the scan
        // results read below.
        ui.open(5, () -> page.state == 6);
        // Expected: the two APKs outside the saved folder, the 10-day-old log, the thumbnail
        // folder and the crash folder. The 0-day log, keep.apk and the package caches do not
        // appear.
        assertEquals(new TreeSet<>(Arrays.asList(ui.path("Download/old.apk"), upper.getPath(), ui.path("logs/old.log"),
                ui.path("DCIM/.thumbnails"), ui.path("tencent/MicroMsg/crash"))),
                CleanPages.files(page.cleaner.getRootItem(), new TreeSet<String>()));
        ListView list = page.listView;
        CleanItem root = page.cleaner.getRootItem();
        // The upper-case APK is parsed and shows its state (the group lists by size).
        CleanItem apks = root.getChild(CleanPages.scrollTo(list, root, "Installation packages"));
        // Child 1 is the renamed APK; its extra 4 holds the file path and extra 9 the
        // not-installed label formatted with an empty argument.
        assertEquals(upper.getPath(), apks.getChildAt(1).getExtra(4, ""));
        assertEquals(ui.activity.getString(R.string.not_installed_apk, ""), apks.getChildAt(1).getExtra(9, ""));
        // Open the log group, then check its file: the check waits for the user's confirmation.
        int group = CleanPages.scrollTo(list, root, "Log files");
        // getChildAt counts only the rows on screen, so the list position is shifted by the first
        // visible position before the click expands the group.
        list.performItemClick(list.getChildAt(group - list.getFirstVisiblePosition()), group, 0);
        // Idling the main looper lays out the expanded rows, so rowOf can find old.log.
        shadowOf(Looper.getMainLooper()).idle();
        ((ItemView) CleanPages.rowOf(list, root, "old.log")).toggleCheck();
        assertEquals(700, page.cleaner.selectedSize); // the old APK is checked from the start
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick());
        // After the dialog's second button is clicked, the 90-byte log joins the 700-byte APK: 700
        // + 90 = 790.
        assertEquals(790, page.cleaner.selectedSize);

        // Only old.apk and old.log were selected, so they are the only files the clean may remove.
        ui.clean();
        assertFalse(new File(ui.path("Download/old.apk")).exists());
        assertFalse(new File(ui.path("logs/old.log")).exists());
        // The thumbnail folder was listed but never checked, so its file stays.
        assertTrue(new File(ui.path("DCIM/.thumbnails/t1.jpg")).exists());
        assertTrue(new File(ui.path("MyBackup/keep.apk")).exists());
        assertTrue(new File(ui.path("logs/new.log")).exists());
        // The freed size equals the selection, 790, and the page shows it through the same
        // formatter.
        assertEquals(790, page.cleaner.cleanedSize);
        assertEquals(SizeFormatter.formatSize(790, false), ui.shownSize());
    }
}
