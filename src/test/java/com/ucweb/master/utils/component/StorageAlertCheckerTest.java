/*
 * Follows the low-memory alert from a USER_PRESENT broadcast to the page it opens. The test marks
 * the junk and storage alerts as just shown in the default preferences and makes the shadow
 * ActivityManager report little free memory. It lets UserPresentReceiver handle the broadcast and
 * runs the main looper. It then checks the posted notification and replays its tap through
 * NotificationIntentService to the MainActivity start. A second broadcast confirms the alert is
 * not posted again so soon.
 */
package com.ucweb.master.utils.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.main.MainActivity;
import com.ucweb.master.notification.NotificationIntentService;
import com.ucweb.master.utils.ProcessMemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageAlertCheckerTest {

    @Test
    public void lowMemoryOnUserPresentPostsTheNotificationThatOpensMemoryBoost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // only the low-RAM check is due: the junk and storage checks were just shown
        PrefsUtils.putLong("default", "notification_time_cache_junk", System.currentTimeMillis());
        PrefsUtils.putLong("default", "notification_time_low_storage", System.currentTimeMillis());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A twentieth free leaves 95 % in use; with 4096 MB total, for example, about 205 MB is
        // reported as available.
        memory.availMem = ProcessMemoryUtils.getTotalMemory() / 20; // 95 % used
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);

        // the receiver's own handling (its process start-up is the main process's business)
        UserPresentReceiver receiver = new UserPresentReceiver();
        // Only the receiver's handling is called; idling afterwards runs whatever it posted to the
        // main looper before the notification is looked up.
        receiver.onReceiveIntent(app, new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert is looked up by its notification id, 101.
        Notification lowRam = shadowOf(nm).getNotification(101);
        assertNotNull(lowRam);

        // a tap goes through the notification service to the memory boost page (entry 3)
        Intent tap = shadowOf(lowRam.contentIntent).getSavedIntent();
        // The content intent targets the service and not the activity, so its saved intent is
        // checked and then run through a service built by hand to reach the activity start.
        assertEquals(NotificationIntentService.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildService(NotificationIntentService.class, tap).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("entry_id", -1));

        // shown at most once in 12 hours
        nm.cancelAll();
        receiver.onReceiveIntent(app, new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
    }
}
