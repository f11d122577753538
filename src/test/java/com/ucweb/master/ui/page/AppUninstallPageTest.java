/*
 * Drives the app-uninstall page end to end under Robolectric. Two user apps are installed into the
 * shadow package manager, the page lists them, one is picked by tapping its row, and the action
 * button asks for the system's delete screen, whose result the test then delivers. The page's show
 * and dismiss hooks are called in the order its scene uses them. The main looper is idled after
 * the result so posted work runs before the list is checked. startMainProcess is shared with the
 * other page tests, which call it before building any page.
 */
package com.ucweb.master.ui.page;

import static com.ucweb.master.fileclean.CleanPages.find;
import static com.ucweb.master.fileclean.CleanPages.findText;
import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.master.appmanager.residual.ClearResidualServiceTest;
import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.BootsActionButton;
import com.ucweb.master.utils.SizeFormatter;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import mobi.uclean.R;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallPageTest {

    /** What the main process does before its first page: scheduler, native library, theme. */
    public static void startMainProcess() throws Exception {
        MainLooperScheduler.resetState();
        // The native library is loaded before the theme is set, since theme icons decode through
        // it.
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        ThemeManager.getTheme().setTheme(DefaultTheme.INSTANCE);
    }

    /** Installs a user app whose APK file has the given size. */
    static void install(String pkg, String label, long size) throws Exception {
        // setLength both creates the file and gives it the requested length, so each app's
        // reported size can be checked against its APK (3L << 30 = 3,221,225,472 bytes for Notes).
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        // nonLocalizedLabel gives the label as plain text, so no string resource is needed for it.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        // installPackage registers the package with Robolectric's package manager, so later
        // queries from the page return it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsInstalledAppsAndUninstallsThroughTheSystemScreen() throws Exception {
        install("com.example.notes", "Notes", 3L << 30); // a sparse 3 GiB APK
        install("com.example.maps", "Maps", 5000);
        startMainProcess();
        // setup() takes the activity through create, start and resume, so the page is attached to
        // a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUninstallPage page = new AppUninstallPage(activity);
        activity.setContentView(page);
        // the scene's order of hooks: shown, then its entry transition ends
        page.onShow(true, null);
        page.onDismiss(false, null);
        // The adapter and userApps are read only after state reaches 2, so the assertions see the
        // list as the page leaves it then.
        waitUntil(() -> page.state == 2);

        // Both installed apps fall under group 0.
        assertEquals(2, page.adapter.getChildrenCount(0));

        // The order of userApps is not assumed: each row's expected size is chosen by comparing
        // getPackageName with "Notes", the same value the last assertion reads as "Maps".
        for (int i = 0; i < 2; i++) {
            com.ucweb.master.model.AppItem app = page.userApps.get(i);
            assertEquals(app.getPackageName().equals("Notes") ? 3L << 30 : 5000, app.getSize());
        }
        // notes is the Notes row's index, 0 or 1, used both for the tap position and the pin
        // check.
        int notes = page.userApps.get(0).getPackageName().equals("Notes") ? 0 : 1;

        // select Notes with a tap on its row (group 0 is expanded once the scan ends)
        page.listView.performItemClick(page.listView, 1 + notes, 0);
        // In the flat list, position 0 is group 0's own row, so child i sits at position 1 + i;
        // with Notes at index 1, the tap goes to position 2 and pins that app.
        assertTrue(page.userApps.get(notes).isPinned());
        // The caption is built with the same resource, formatter and flag the assertion expects,
        // from Notes' 3L << 30 bytes alone.
        String selected = activity.getString(R.string.x_mb_selected, SizeFormatter.formatSize(3L << 30, true));
        assertNotNull(findText(page, selected));
        find(page, BootsActionButton.class).performClick();

        // the stand-in su refuses root, so the system's uninstall screen is asked for
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult consumes the intent that peek only looked at.
        Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The data URI carries the package name, not the label.
        assertEquals("package:com.example.notes", delete.getDataString());

        // the system screen removed it: the activity result drops the row
        shadowOf(activity.getPackageManager()).removePackage("com.example.notes");
        // The package leaves the package manager before this result is delivered, so any reload it
        // triggers finds only Maps; idling then runs what the call posted.
        page.setSceneSize(0, Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.userApps.size());
        assertEquals("Maps", page.userApps.get(0).getPackageName());
    }
}
