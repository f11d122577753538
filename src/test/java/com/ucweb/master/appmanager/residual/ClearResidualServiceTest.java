package com.ucweb.master.appmanager.residual;

import static com.ucweb.master.ui.page.AppUninstallPageTest.startMainProcess;
import static com.ucweb.master.ui.page.AppUninstallPageTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ucweb.master.base.file.FileUtils;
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

import mobi.uclean.R;

@RunWith(RobolectricTestRunner.class)
public class ClearResidualServiceTest {

    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void removedPackageLeftoversAreOfferedAndDeleted() throws Exception {
        startMainProcess();
        FilePathDbInitializer.initFilePathDb(); // as the start-up does
        // the shipped leftover data names /WhatsApp for com.whatsapp
        File folder = new File(FileUtils.EXTERNAL_STORAGE_DIR, "WhatsApp/Media");
        folder.mkdirs();
        Files.write(new File(folder, "chat.txt").toPath(), new byte[4096]);

        Application app = RuntimeEnvironment.getApplication();
        // the manifest registers the receiver; Robolectric drops its <data scheme="package">, so
        // the system's broadcast is handed to it directly
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp"));
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(removed.getAction())) {
                w.broadcastReceiver.onReceive(app, removed);
            }
        }
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ClearResidualService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ClearResidualService.class, start).create().startCommand(0, 1);

        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(ClearResidualActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("uninstall", false));
        assertTrue(offer.getLongExtra("junksize", 0) >= 4096);

        ClearResidualActivity activity = Robolectric.buildActivity(ClearResidualActivity.class, offer).setup().get();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View clean = findText(dialog, activity.getString(R.string.quick_clear_button));
        assertNotNull(clean);
        clean.performClick();
        waitUntil(() -> !new File(FileUtils.EXTERNAL_STORAGE_DIR, "WhatsApp").exists());
        waitUntil(activity::isFinishing);
        assertFalse(new File(folder, "chat.txt").exists());
    }
}
