/*
 * Starts DaemonService alone under the daemon manifest, then follows the floating widget from the
 * circle to the panel and into a box. Memory info is faked at a quarter free, so the circle must
 * show the used percentage. Tapping the circle replaces it with a panel that lists the shortcut
 * boxes, and tapping a box starts BoostBoxActivity for its category. A later drag must snap the
 * circle to an edge and store its position in preferences. window and views search the shadow
 * window manager's views for each step's assertions.
 */
package com.ucweb.master.floatwidget;

import static org.junit.Assert.*;
import static com.ucweb.master.fileclean.CleanPages.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.boostbox.BoostBoxActivity;
import com.ucweb.master.boostbox.BoostBoxTest;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.daemon.DaemonService;
import com.ucweb.master.service.ActivityStateHandler;
import com.ucweb.master.utils.ProcessMemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The daemon process alone (GUIDE "One process"): the build runs this test in a JVM of its own,
 * with the manifest as the daemon process sees it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "daemon/AndroidManifest.xml")
public class FloatWidgetDaemonProcessTest {

    static <T extends View> T window(Class<T> type) {
        // Searches every view added to the window manager and returns the first descendant of the
        // given type, or null when no window holds one.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(AppContext.getWindowManager())).getViews()) {
            T found = find(view, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view and all views under it, depth first. */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        // The instanceof test is part of the loop condition, so a plain view adds only itself.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    @Test
    public void daemonShowsTheRamCircleOverTheLauncherAndItsTapOpensThePanelWithTheBoxes() {
        // A new box id, named "Games", which the panel must list and the started intent must
        // carry.
        int box = ShortcutStore.getInstance().nextCategory();
        ShortcutStore.getInstance().addShortcut(box, "Games");
        long total = ProcessMemoryUtils.getTotalMemory();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A quarter free means three quarters used.
        memory.availMem = total / 4;
        shadowOf(AppContext.getActivityManager()).setMemoryInfo(memory);

        // The daemon process alone: its service starts the widget (the setting is on by default),
        // and the circle shows once the launcher is in front.
        Robolectric.buildService(DaemonService.class).create();
        // Creating the service alone does not show the circle; it waits for the home broadcast
        // below.
        assertNull(window(FloatWidgetCircle.class));
        AppContext.getAppContext().sendBroadcast(new Intent(ActivityStateHandler.ACTION_STATE_HOME));
        shadowOf(Looper.getMainLooper()).idle();
        FloatWidgetCircle circle = window(FloatWidgetCircle.class);
        assertNotNull(circle);
        // Integer arithmetic: with total 8000, free is 2000 and (8000 - 2000) * 100 / 8000 = 75,
        // shown as "75".
        assertEquals(String.valueOf((total - total / 4) * 100 / total), circle.countView.getText().toString());

        circle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap removes the circle's window while the panel is open.
        assertNull(window(FloatWidgetCircle.class));
        FloatWidgetPanel panel = window(FloatWidgetPanel.class);
        assertNotNull(panel);
        List<String> shown = new ArrayList<>();
        for (View view : views(panel)) {
            // Only visible text views count, so a hidden label with the box name would not pass.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) view).getText().toString());
            }
        }
        assertTrue(shown.contains("Games"));

        // A box in the panel opens that box's folder and closes the panel.
        find(panel, FloatWidgetItem.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch is recorded on the application that BoostBoxTest.app returns.
        Intent folder = shadowOf(BoostBoxTest.app()).getNextStartedActivity();
        assertEquals(BoostBoxActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(box, folder.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1));
        // Starting the box also closes the panel's window.
        assertNull(window(FloatWidgetPanel.class));

        // Back over the launcher, the circle is dragged and snaps to the nearer edge, and the
        // place is kept.
        AppContext.getAppContext().sendBroadcast(new Intent(ActivityStateHandler.ACTION_STATE_HOME));
        shadowOf(Looper.getMainLooper()).idle();
        // The touch goes to the circle's parent, whose layout params hold the window position.
        View frame = (View) window(FloatWidgetCircle.class).getParent();
        int height = AppContext.getWindowManager().getDefaultDisplay().getHeight();
        // Down at (100, 100), move to (60, 300) and up there, 10 ms apart; x 60 lies in the left
        // half, so the circle snaps left.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 300, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 300, 0));
        // Two seconds of idle time let the snap finish before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) frame.getLayoutParams();
        int width = AppContext.getWindowManager().getDefaultDisplay().getWidth();
        // The expected values measure from the display's centre: with width 480 and a 100-pixel
        // frame, x is -240 - 100 = -340.
        assertEquals(-width / 2 - frame.getWidth(), params.x);
        // Vertically the drop point is kept: on an 800-pixel-high display, 300 - 400 = -100.
        assertEquals(300 - height / 2, params.y);
        // The saved position equals the window's, so the circle reappears in the same place.
        assertEquals(params.x, PrefsUtils.getPrefs("QuickSettings").getInt("float_x", 0));
        assertEquals(params.y, PrefsUtils.getPrefs("QuickSettings").getInt("float_y", 0));
    }
}
