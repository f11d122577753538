/*
 * Runs a memory boost end to end through MainActivity. It registers three running processes, opens
 * the memory page with entry_id 3, waits for the list, presses boost and checks that the result
 * page shows the freed size. find and texts walk the view tree and count only shown views. waitFor
 * advances the main looper clock while the scan and the kills run on their own threads.
 */
package com.ucweb.master.memboost.cleaner.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ucweb.master.base.androidsettings.auto.AutoExecutorService;
import com.ucweb.master.daemon.DaemonService;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.main.MainActivity;
import com.ucweb.master.server.ServerRun;
import com.ucweb.master.ui.page.CleanResultPage;
import com.ucweb.master.utils.SizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryActivityManager.class)
public class MemoryBoostPageTest {

    /**
     * Searches depth first and returns the first shown view of the type, or null. Hidden views are
     * skipped, so an instance in a layer that is not on screen is not returned.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends the text of every shown TextView in tree order, so the result page can be searched
     * without knowing its layout.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Polls until the supplier gives a non-null value. The 20 s deadline is wall-clock time, not
     * looper time. Each round moves the looper clock 1 s and sleeps 5 ms so worker threads can
     * post their results.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        T result;
        while ((result = value.get()) == null) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
        return result;
    }

    @Test
    public void memoryPageListsRunningAppsBoostsAndShowsTheFreedSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The app's own process has no registered PSS. The other two have 90,000 KB and 30,000 KB.
        shadowOf(am).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("mobi.uclean", Process.myPid(), new String[] {"mobi.uclean"}),
                MemoryActivityManager.process("com.example.maps", 5000011, 90_000),
                MemoryActivityManager.process("com.example.chat", 5000012, 30_000)));

        // a new main process; the daemon and the accessibility executor run in processes of their own
        ServerRun.newProcess();
        // Binding to either service fails here, so neither component is started inside this JVM.
        for (Class<?> other : new Class<?>[] {DaemonService.class, AutoExecutorService.class}) {
            shadowOf((Application) app).declareComponentUnbindable(new ComponentName(app, other));
        }

        // a returning user, who has boosted before: the plain result page follows the boost
        PrefsUtils.putInt("default", "memory_first_clean", 1);
        // With both counters at 1, the boost is followed by the plain result page.
        PrefsUtils.putInt("default", "memory_clean_count", 1);

        // the memory boost page (3), as the main page's entry and the low-memory notification open it
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("entry_id", 3)).setup();
        // The finally block destroys the activity even when an assertion fails, so later tests do
        // not inherit it.
        try {
            boost(main.get(), am);
        } finally {
            main.pause().stop().destroy(); // the user leaves the app
        }
    }

    private static void boost(Activity activity, ActivityManager am) throws Exception {
        View root = activity.getWindow().getDecorView();
        final MemoryBoostView page = waitFor(() -> find(root, MemoryBoostView.class));
        // The page must exist before its state can be read, so the wait for state 5 runs after the
        // find.
        waitFor(() -> page.state == 5 ? page : null); // LISTED
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.adapter.getCount(); i++) {
            names.add(((com.ucweb.master.memboost.utils.cleaner.running.RunningProcess) page.adapter.getItem(i)).getPackageName());
        }
        // Listed with the larger PSS first (maps at 90,000 KB, then chat at 30,000 KB); the app's
        // own package is absent.
        assertEquals(Arrays.asList("com.example.maps", "com.example.chat"), names);

        page.onBoostButtonClick();
        CleanResultPage result = waitFor(() -> find(root, CleanResultPage.class));
        // the kills reach ActivityManager, smallest first
        assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
        List<String> shown = new ArrayList<>();
        texts(result, shown);
        // The freed size is (90,000 + 30,000) KB = 120,000 × 1024 bytes, formatted the way the
        // page formats it. The joined texts serve as the failure message.
        assertTrue(shown.toString(), shown.toString().contains(SizeFormatter.formatSize(120_000L * 1024, true)));
    }
}
