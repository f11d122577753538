/*
 * Checks the settings page's toggles end to end: each click is saved, acted on (a notification
 * posted or cancelled, a command sent to the daemon) and read back by a new page. A Messenger is
 * bound in place of DaemonService and its handler keeps a copy of every message. open and checked
 * are the helpers each step uses, and onCleanup closes the first page before a second one is
 * opened. Last, a fresh main-process start against a server from ServerRun shows that turning
 * statistics off carries over to Log2.
 */
package com.ucweb.master.ui.page;

import static com.ucweb.master.ui.page.AppUninstallPageTest.startMainProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.CheckBox;

import com.ucweb.master.base.log.Log2;
import com.ucweb.master.daemon.DaemonService;
import com.ucweb.master.floatwidget.FloatWidgetService;
import com.ucweb.master.server.ServerRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

import standin.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    /**
     * Builds a resumed activity, attaches a new SettingsPage and calls onShow, so the checks that
     * follow read the page as shown.
     */
    static SettingsPage open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsPage page = new SettingsPage(activity);
        activity.setContentView(page);
        page.onShow(false, null);
        return page;
    }

    /**
     * The id must name a CheckBox, or the cast fails.
     */
    static boolean checked(SettingsPage page, int id) {
        return ((CheckBox) page.findViewById(id)).isChecked();
    }

    @Test
    public void togglesAreStoredActedOnAndReadBackOnTheNextStart() throws Exception {
        startMainProcess();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the daemon process's end of the channel records what reaches it
        List<Message> toDaemon = new ArrayList<>();
        // The handler runs on the main looper, so messages reach it only when that looper is
        // idled.
        Messenger daemonEnd = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept.
                toDaemon.add(Message.obtain(msg));
            }
        });
        // bindService to DaemonService now connects to daemonEnd's binder, so what the page sends
        // the daemon reaches the handler above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DaemonService.class), daemonEnd.getBinder());
        SettingsPage page = open();

        // the quick-toggle notification: shown ongoing while the box is on, gone when off
        assertFalse(checked(page, R.id.notification_toggle_checkbox));
        // Off at first; one click turns it on and must post exactly one notification.
        page.findViewById(R.id.notification_toggle_checkbox).performClick();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification ongoing = shadowOf(nm).getAllNotifications().get(0);
        // A set FLAG_ONGOING_EVENT bit means the notification is ongoing.
        assertNotEquals(0, ongoing.flags & Notification.FLAG_ONGOING_EVENT);

        // the floating widget: turned off, the command goes to the daemon
        assertTrue(checked(page, R.id.Qsettings_float_widget_checkbox));
        // The container takes the click, not the box; the command arrives through the handler, so
        // the looper is idled before it is read.
        page.findViewById(R.id.Qsettings_float_widget_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last message received is the one taken as this click's command.
        Message command = toDaemon.get(toDaemon.size() - 1);
        assertEquals(FloatWidgetService.CMD_DISABLE_WIDGET, command.what);
        // The command names FloatWidgetService under the DAEMON_NAME key.
        assertEquals(FloatWidgetService.class.getName(), command.getData().getString("DAEMON_NAME"));

        // These five boxes start checked, and one click turns each off.
        int[] boxes = {R.id.Qsettings_junk_reminder_checkbox, R.id.Qsettings_ram_reminder_checkbox,
                R.id.Qsettings_space_reminder_checkbox, R.id.settings_obsolete_apks_checkbox,
                R.id.send_stat_toggle_checkbox};
        for (int id : boxes) {
            assertTrue(checked(page, id));
            page.findViewById(id).performClick();
        }

        // a restart: a new page reads every choice back
        page.onCleanup();
        // Every choice reads back as set: the notification on, the widget and the five boxes off.
        SettingsPage again = open();
        assertTrue(checked(again, R.id.notification_toggle_checkbox));
        assertFalse(checked(again, R.id.Qsettings_float_widget_checkbox));
        for (int id : boxes) {
            assertFalse(checked(again, id));
        }
        // Turning the notification off again cancels it, leaving none.
        again.findViewById(R.id.notification_toggle_checkbox).performClick();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // a new process keeps the statistics off: Log2 starts disabled
        Field disabled = Log2.class.getDeclaredField("disabled");
        disabled.setAccessible(true);
        // The field is reset by reflection, so only the start below can set it to true.
        disabled.set(null, false); // as a new process's class starts
        // A server is started for the start-up and stopped right after; Log2 ending disabled shows
        // the start-up honoured the send-stat box turned off above.
        MakerServer server = ServerRun.start(1);
        ServerRun.startMainProcess();
        server.stop();
        assertTrue((Boolean) disabled.get(null));
    }
}
