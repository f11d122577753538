/*
 * Drives UpgradeChecker.checkUpgrade against a local MakerServer that reports a chosen version.
 * registeredApp starts the server, syncs, and registers a fresh Activity with AppContext as the
 * current one. A newer server version must bring up a dialog whose yes button starts the market
 * page. The same version must only show a toast.
 */
package com.ucweb.master.utils;

import static com.ucweb.master.fileclean.CleanPages.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ucweb.base.AppContext;
import com.ucweb.master.server.ServerRun;

import mobi.uclean.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckerTest {

    private MakerServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * serverVersion is the version the server reports: 1 is treated here as the installed version
     * and 2 as a newer one.
     */
    private Activity registeredApp(int serverVersion) throws Exception {
        server = ServerRun.start(serverVersion);
        assertTrue(ServerRun.sync());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setCurrentActivity(activity);
        return activity;
    }

    @Test
    public void newerVersionGivesDialogAndYesOpensMarket() throws Exception {
        Activity activity = registeredApp(2);
        UpgradeChecker.checkUpgrade(activity);
        // The check answers asynchronously, so this polls until the newest dialog shows the
        // server's release-note text; find allows the latest dialog to be null until then.
        assertTrue(ServerRun.runUntil(() -> find(ShadowDialog.getLatestDialog(), "Faster scans") != null, 30));

        find(ShadowDialog.getLatestDialog(), activity.getString(R.string.upgrade_button_yes)).performClick();
        // Clicking yes only records an activity start on the application shadow, which is read
        // back here.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=mobi.uclean", market.getDataString());
    }

    @Test
    public void currentVersionGivesToast() throws Exception {
        Activity activity = registeredApp(1);
        UpgradeChecker.checkUpgrade(activity);
        String latest = activity.getString(R.string.upgrade_latest_version_hint);
        assertTrue(ServerRun.runUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()), 30));
    }

    /**
     * Searches the dialog's decor view for a view showing text, and returns null when there is no
     * dialog yet so polling can begin before one exists.
     */
    private static View find(Dialog dialog, String text) {
        return dialog == null ? null : findText(dialog.getWindow().getDecorView(), text);
    }
}
