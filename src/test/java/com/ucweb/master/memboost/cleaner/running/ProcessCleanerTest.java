/*
 * Exercises ProcessCleaner without any page. runningApps registers three processes with PSS values
 * in MemoryActivityManager, and a listener records every event code the cleaner sends. scan
 * restarts the cleaner and blocks until the scan events arrive. The first test follows one cleaner
 * through a scan, a boost with one app kept and one unchecked, and a second scan. The second test
 * pauses the cleaner while its lists load and checks that the scan waits for the next start.
 */
package com.ucweb.master.memboost.cleaner.running;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.server.ServerRun;
import com.ucweb.master.memboost.store.running.RunningWhiteListData;
import com.ucweb.master.memboost.store.running.lists.ignore.IgnoreListData;

import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryActivityManager.class)
public class ProcessCleanerTest {

    /**
     * Appends " (unchecked)" to unselected items, so one list comparison checks both order and
     * selection.
     */
    private static List<String> packages(List<RunningProcess> items) {
        List<String> names = new ArrayList<>();
        for (RunningProcess item : items) {
            names.add(item.getPackageName() + (item.isSelected() ? "" : " (unchecked)"));
        }
        return names;
    }

    /**
     * Clears the list first so events from an earlier scan cannot end the wait. The method returns
     * only after EVENT_SCAN_START and event 3 have both been recorded.
     */
    private static ProcessCleaner scan(ProcessCleaner cleaner, List<Integer> events) throws Exception {
        events.clear();
        cleaner.start();
        waitUntil(() -> events.contains(ProcessCleaner.EVENT_SCAN_START) && events.contains(3));
        return cleaner;
    }

    /**
     * PSS in KB: mail 120,000, game 90,000, music 40,000. The app's own process has none
     * registered.
     */
    private static ActivityManager runningApps() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("mobi.uclean", Process.myPid(), new String[] {"mobi.uclean"}),
                MemoryActivityManager.process("com.example.game", 5000001, 90_000),
                MemoryActivityManager.process("com.example.mail", 5000002, 120_000),
                MemoryActivityManager.process("com.example.music", 5000003, 40_000)));
        return am;
    }

    @Test
    public void boostListsRunningAppsKillsTheCheckedOnesAndHonoursTheKeepList() throws Exception {
        ActivityManager am = runningApps();

        // what the main process does when it comes to the front (App state 1): the scheduler starts
        // and the native library, which stores the lists, loads
        MainLooperScheduler.resetState();
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});

        final List<Integer> events = new ArrayList<>();
        ProcessCleaner cleaner = new ProcessCleaner(ProcessCleaner.ENTRY_MEMORY_PAGE);
        cleaner.getObserver().add((source, event, arg) -> events.add(event));

        scan(cleaner, events);
        // Sorted by PSS, largest first, and the app's own package is left out.
        assertEquals(Arrays.asList("com.example.mail", "com.example.game", "com.example.music"), packages(cleaner.getItems()));
        // totalSize is in bytes: (120,000 + 90,000 + 40,000) KB = 250,000 × 1024.
        assertEquals(250_000L * 1024, cleaner.totalSize);

        // long press: keep music; uncheck mail; boost kills what stays checked (mail would come last)
        cleaner.removeItem(cleaner.getItems().get(2));
        cleaner.getItems().get(0).setSelected(false);
        // Calling onScanFinished runs the boost on the items still selected, and the boost ends
        // with EVENT_FINISH.
        cleaner.onScanFinished();
        waitUntil(() -> events.contains(ProcessCleaner.EVENT_FINISH));
        // Only game remains selected: 90,000 × 1024 bytes.
        assertEquals(90_000L * 1024, cleaner.selectedSize);
        // Game is the only package killed, so it is the last one the shadow recorded.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

        // the next scan leaves the kept app out and the unchecked one unchecked
        cleaner.stop();
        scan(cleaner, events);
        // The process list is unchanged, so game appears again. Music stays out because it was
        // kept, and mail keeps its unchecked state.
        assertEquals(Arrays.asList("com.example.game", "com.example.mail (unchecked)"), packages(cleaner.getItems()));
        // A single unchecked item is enough to make isAllSelected false.
        assertFalse(cleaner.isAllSelected());
    }

    @Test
    public void pageLeftWhileTheListsLoadScansWhenItComesBack() throws Exception {
        runningApps();
        // Clearing the cache gives new list objects that have not loaded yet, so the load is still
        // running when pause is called.
        ServerRun.newProcess(); // no list loaded yet
        MainLooperScheduler.resetState();
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        final List<Integer> events = new ArrayList<>();
        ProcessCleaner cleaner = new ProcessCleaner(ProcessCleaner.ENTRY_MEMORY_PAGE);
        cleaner.getObserver().add((source, event, arg) -> events.add(event));
        cleaner.start(); // the lists start loading
        cleaner.pause(); // and the page is left before they are in
        // The lists finish loading while the cleaner is paused. The idle then runs any callback
        // they posted to the main looper, so a missing EVENT_SCAN_START shows that the pause held
        // the scan back.
        waitUntil(() -> InstanceCache.getInstance(RunningWhiteListData.class).isLoaded()
                && InstanceCache.getInstance(IgnoreListData.class).isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains(ProcessCleaner.EVENT_SCAN_START));

        // scan calls start again, which resumes the cleaner and starts the deferred scan.
        scan(cleaner, events); // coming back starts the scan
        assertFalse(cleaner.getItems().isEmpty());
    }
}
