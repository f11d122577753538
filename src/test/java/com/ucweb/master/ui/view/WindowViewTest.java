/*
 * Exercises two floating windows against Robolectric's window manager shadow. The first test shows
 * an OverlayWindowView, checks the layout params it attached to its content, moves it and
 * dismisses it. The second makes a package resolve as the home activity and puts it on top of the
 * task list. It then checks that a FloatWidgetWindow only appears once the
 * GlobalActivityStateService it asked for has been started with that same intent, and that the
 * window disappears when this app's own package becomes the top task. Every check reads the live
 * view list through windows().
 */
package com.ucweb.master.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.ucweb.base.AppContext;
import com.ucweb.master.floatwidget.window.FloatWidgetWindow;
import com.ucweb.master.service.GlobalActivityStateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Extracts the shadow of the window manager that AppContext hands out on each call, so a view
     * removed by dismiss or by the service no longer shows in the returned list.
     */
    private static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(AppContext.getWindowManager());
        return wm.getViews();
    }

    @Test
    public void overlayIsAddedToTheWindowManagerAndMoved() {
        View content = new View(app);
        OverlayWindowView window = new OverlayWindowView(content);
        window.show();
        assertTrue(windows().contains(content));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) content.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);

        window.updatePosition(40, 120);
        assertEquals(40, window.getX());
        assertEquals(120, window.getY());

        window.dismiss();
        assertFalse(windows().contains(content));
    }

    @Test
    public void listeningWindowShowsOverTheLauncherAndHidesInThisApp() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        // Registers an answer for the MAIN/HOME intent so a lookup of the home activity resolves
        // to this package, which setTop then puts on top.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        setTop("com.example.launcher");

        View content = new View(app);
        FloatWidgetWindow window = new FloatWidgetWindow();
        window.setContentView(content, false);
        // Robolectric only records the service start, so the test checks the recorded intent's
        // target and then builds and starts the service by hand with that very intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GlobalActivityStateService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GlobalActivityStateService.class, started).create().startCommand(0, 1);
        // Runs what the service posted to the main looper before the window list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().contains(content));

        setTop(app.getPackageName());
        // Advances the main looper's clock by a second rather than only idling, so work the
        // service scheduled for later also runs and sees the changed top package.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(windows().contains(content));
        window.destroy();
    }

    /**
     * Replaces the shadow ActivityManager's task list with a single task whose top activity lies
     * in package pkg; the window's show or hide decision is tested against this.
     */
    private void setTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
