/*
 * Tests the folder tree widget against real folders made under Robolectric's external storage. It
 * covers the listed names, protecting a folder by ticking its row, folders whose names share a
 * prefix, and a protected folder's row staying disabled after a scroll. setUp mounts the storage
 * and loads the native library and theme. showTree makes the folders, attaches a fresh widget,
 * refreshes it and idles the main looper before any check. Protection is read and written through
 * FolderDao, and navigator maps row positions to folder paths both ways.
 */
package com.ucweb.master.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ucweb.master.storage.FolderDao;
import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.uclean.R;

@RunWith(RobolectricTestRunner.class)
public class FileMgrWidgetTest {

    private Activity activity;
    private File root;

    @Before
    public void setUp() throws Exception {
        // The storage is marked mounted before its directory is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the app's process does at start: the native library (theme icons decode through it),
        // then RalrelinProcess.onInit.
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        ThemeManager.getTheme().setTheme(DefaultTheme.INSTANCE);
    }

    private FileMgrWidget showTree(String... folders) {
        for (String name : folders) {
            // mkdirs returns false if the folder already exists, so each name must be new.
            assertTrue(new File(root, name).mkdirs());
        }
        FileMgrWidget widget = new FileMgrWidget(activity);
        activity.setContentView(widget);
        // Idling runs the work queued by refresh, so the rows are laid out before they are read.
        widget.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        return widget;
    }

    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out rows are counted: getChildCount covers the visible children, not the
        // adapter's whole list.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void treeListsTheFoldersMadeUnderExternalStorage() {
        FileMgrWidget widget = showTree("Music", "Photos", "Download");
        ListView list = widget.listView.getListView();
        List<String> names = rowNames(list);
        // Sorted, since the widget's row order is not what this test checks.
        Collections.sort(names);
        assertEquals(Arrays.asList("Download", "Music", "Photos"), names);

        // Ticking a row's box protects its folder.
        list.getChildAt(0).findViewById(R.id.item_checkbox).performClick();
        // The list is not scrolled, so child 0 is adapter position 0 and getRoot(0) is that row's
        // path.
        assertTrue(FolderDao.getInstance().hasFolder(widget.navigator.getRoot(0)));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(activity.getString(R.string.settings_folder_protected), toast.getText().toString());

        // A path that is none of the listed folders gives no index, so scrollToPath does nothing.
        assertEquals(-1, widget.navigator.indexOfRoot("/nowhere"));
        // indexOfRoot inverts getRoot: root 1's path gives back 1.
        assertEquals(1, widget.navigator.indexOfRoot(widget.navigator.getRoot(1)));
    }

    @Test
    public void protectingAFolderKeepsASiblingWithTheSamePrefixProtected() {
        // tencent's path is a prefix of tencent2's; tencent2 is protected first, so protecting
        // tencent must leave it in place.
        FileMgrWidget widget = showTree("tencent", "tencent2");
        ListView list = widget.listView.getListView();
        List<String> names = rowNames(list);
        // Rows are found by name, since the listing order is not assumed.
        list.getChildAt(names.indexOf("tencent2")).findViewById(R.id.item_checkbox).performClick();
        list.getChildAt(names.indexOf("tencent")).findViewById(R.id.item_checkbox).performClick();
        assertTrue(FolderDao.getInstance().hasFolder(new File(root, "tencent").getPath()));
        assertTrue(FolderDao.getInstance().hasFolder(new File(root, "tencent2").getPath()));
    }

    @Test
    public void lockedFolderStaysDisabledOnceTheListIsScrolled() {
        String[] folders = new String[40];
        for (int i = 0; i < folders.length; i++) {
            // %02d gives f00 to f39, each with two digits; 40 rows are enough that the list has to
            // scroll, as the check below confirms.
            folders[i] = String.format("f%02d", i);
        }
        FileMgrWidget widget = showTree(folders);
        ListView list = widget.listView.getListView();
        int last = list.getCount() - 1;
        String lastPath = widget.navigator.getRoot(last);
        // The last row's folder is saved through FolderDao directly, with no click, before the
        // list is scrolled to it.
        FolderDao.getInstance().saveFolder(lastPath, 0);
        list.setSelection(last);
        // notifyDataChanged makes the list read the saved folder again; idling runs the relayout.
        widget.listView.notifyDataChanged();
        shadowOf(Looper.getMainLooper()).idle();

        // A first visible position above 0 shows the list did scroll.
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The saved folder's row is disabled, while the row before it, not saved, stays enabled.
        assertFalse(list.getAdapter().isEnabled(last));
        assertTrue(list.getAdapter().isEnabled(last - 1));
    }
}
