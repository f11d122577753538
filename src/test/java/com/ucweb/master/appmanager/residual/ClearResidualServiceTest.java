/*
 * Robolectric tests for leftover cleanup after package installs and removals. deliver plays the
 * package broadcast into the receivers the manifest registers, runs the ClearResidualService it
 * starts, and waits for the ClearResidualActivity offer. clean opens that offer's dialog and taps
 * the clean button. An install offers only the downloaded APK of the same package. A removal
 * offers the folders that the file-path database lists for that package, together with their size.
 */
package com.ucweb.master.appmanager.residual;

import static com.ucweb.master.fileclean.CleanPages.findText;
import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static com.ucweb.master.ui.page.AppUninstallPageTest.startMainProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.ui.page.ApkManagePageTest;
import com.ucweb.master.utils.FilePathDbInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import mobi.uclean.R;

@RunWith(RobolectricTestRunner.class)
public class ClearResidualServiceTest {

    /**
     * Hands the system's package broadcast to the receiver the manifest registers (Robolectric
     * drops its <data scheme="package">), runs the service it starts, and returns the offer.
     */
    static Intent deliver(String action, String pkg) throws Exception {
        // The broadcast uses a package: URI, the same shape the system sends for these package
        // broadcasts.
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent(action, Uri.parse("package:" + pkg));
        // Every receiver whose filter has the action gets the broadcast directly. This sidesteps
        // broadcast matching that would fail on the filter's data scheme.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(action)) {
                w.broadcastReceiver.onReceive(app, broadcast);
            }
        }
        // The receiver must have started the cleanup service, or this lookup fails.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ClearResidualService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ClearResidualService.class, start).create().startCommand(0, 1);
        // Each poll advances the main looper clock by one second. Delayed work posted by the
        // service gets to run until an activity start is queued.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the queued start that peek only looked at.
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(ClearResidualActivity.class.getName(), offer.getComponent().getClassName());
        return offer;
    }

    /** Opens the offered dialog and taps clean; waits until the activity finishes. */
    static void clean(Intent offer) throws Exception {
        // setup takes the activity through create, start and resume, which shows the dialog read
        // on the next line.
        ClearResidualActivity activity = Robolectric.buildActivity(ClearResidualActivity.class, offer).setup().get();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The button is found by its visible text, so a change to that string resource breaks the
        // lookup.
        View clean = findText(dialog, activity.getString(R.string.quick_clear_button));
        assertNotNull(clean);
        clean.performClick();
        // The activity finishes once cleaning is done, so waiting for it ensures the deletions
        // happened.
        waitUntil(activity::isFinishing);
    }

    @Test
    public void installedPackageObsoleteApkIsOfferedAndDeleted() throws Exception {
        // Starts the app's main process state the residual handling depends on.
        startMainProcess();
        PackageInfo tool = new PackageInfo();
        tool.packageName = "com.example.tool";
        tool.applicationInfo = new ApplicationInfo();
        tool.applicationInfo.packageName = tool.packageName;
        // The package must appear installed for the added broadcast to match its APK.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);
        File apk = ApkManagePageTest.copyApk("com.example.tool.apk", new File(FileUtils.EXTERNAL_STORAGE_DIR, "Download"));
        // An APK of a different package must survive, showing that only the matching file is
        // offered.
        File other = ApkManagePageTest.copyApk("com.example.game.apk", new File(FileUtils.EXTERNAL_STORAGE_DIR, "Download"));

        Intent offer = deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.tool");
        // uninstall is false for an install, and the default of true would make a missing extra
        // fail.
        assertFalse(offer.getBooleanExtra("uninstall", true));
        // Exactly one path is offered: the APK whose name matches the installed package.
        assertEquals(List.of(apk.getPath()), offer.getStringArrayListExtra("files"));
        clean(offer);
        assertFalse(apk.exists());
        assertTrue(other.exists());
    }

    @Test
    public void removedPackageLeftoversAreOfferedAndDeleted() throws Exception {
        startMainProcess();
        // Fills the file-path database the removal lookup reads, which the start-up normally does.
        FilePathDbInitializer.initFilePathDb(); // as the start-up does
        // the shipped leftover data names /WhatsApp for com.whatsapp
        File folder = new File(FileUtils.EXTERNAL_STORAGE_DIR, "WhatsApp/Media");
        folder.mkdirs();
        // 4096 bytes give the folder a known minimum size for the junksize check.
        Files.write(new File(folder, "chat.txt").toPath(), new byte[4096]);

        Intent offer = deliver(Intent.ACTION_PACKAGE_REMOVED, "com.whatsapp");
        assertTrue(offer.getBooleanExtra("uninstall", false));
        // junksize counts at least the written file, so the offer reports a size of 4096 or more.
        assertTrue(offer.getLongExtra("junksize", 0) >= 4096);
        clean(offer);
        // The whole top folder goes, not just the subfolder holding the file.
        assertFalse(new File(FileUtils.EXTERNAL_STORAGE_DIR, "WhatsApp").exists());
    }
}
