/*
 * Tests how GlobalActivityStateService reports the top activity. setTop puts one task in
 * ActivityManager's shadow, a receiver collects the three state broadcasts, and moving the looper
 * clock lets the service check again. A broadcast is expected only when the top activity changes:
 * home for the resolved launcher, other with package and activity extras for a foreign app, and
 * inner for the app's own package.
 */
package com.ucweb.master.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalActivityStateServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The receiver runs on the main looper, so entries appear only after the looper is idled.
     */
    private final List<Intent> received = new ArrayList<>();

    private void setTop(String pkg, String cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, cls);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void broadcastsHomeInnerAndOtherAsTheTopActivityChanges() {
        // Resolving the HOME intent to this activity marks com.example.launcher as the launcher.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActivityStateHandler.ACTION_STATE_HOME);
        filter.addAction(ActivityStateHandler.ACTION_STATE_INNER);
        filter.addAction(ActivityStateHandler.ACTION_STATE_OTHER);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);

        setTop("com.example.launcher", "com.example.launcher.Home");
        Robolectric.buildService(GlobalActivityStateService.class).create().startCommand(0, 1);
        // idle runs only the work that is already due, which includes the service's first check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(ActivityStateHandler.ACTION_STATE_HOME, received.get(0).getAction());

        // The same activity in front again is not broadcast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, received.size());

        setTop("com.example.mail", "com.example.mail.Inbox");
        // One second of app time is enough for the service to see the new top task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, received.size());
        Intent other = received.get(1);
        assertEquals(ActivityStateHandler.ACTION_STATE_OTHER, other.getAction());
        assertEquals("com.example.mail", other.getStringExtra("package"));
        assertEquals("com.example.mail.Inbox", other.getStringExtra("activity"));

        // The top activity belongs to the app's own package, which gives the inner state.
        setTop(context.getPackageName(), "com.ucweb.master.main.MainActivity");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ActivityStateHandler.ACTION_STATE_INNER, received.get(2).getAction());
    }
}
