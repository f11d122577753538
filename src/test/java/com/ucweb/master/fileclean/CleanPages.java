/*
 * Test fixture and static helpers shared by the clean, boost box and root shell tests.
 * Constructing it prepares a UI-process run: a new server run, the "ralrelin" library, a reset
 * scheduler, the default theme and a DaemonEnd. It then builds a plain Activity and gives it to
 * the cached PageFactory. close ends the daemon link and tears down the activity. open shows a
 * MainRootView on a page and waits for its listing, and clean presses the boost button and waits
 * for scene state 26. The static helpers search view trees and run the main looper until a
 * condition holds.
 */
package com.ucweb.master.fileclean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.model.scan.DaemonEnd;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.main.MainRootView;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.server.ServerRun;
import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.BootsActionButton;

import org.chromium.base.library_loader.LibraryLoader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import mobi.uclean.R;

/** The clean pages in an activity, as MainRootView shows them, with the daemon's end bound. */
public final class CleanPages {
    public final File root = Environment.getExternalStorageDirectory();
    public final Activity activity;
    private final ActivityController<Activity> activityController;
    public final PageFactory pages;
    public MainRootView rootView;

    public CleanPages() throws Exception {
        ServerRun.newProcess();
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        MainLooperScheduler.resetState();
        ThemeManager.getTheme().setTheme(DefaultTheme.INSTANCE); // as the UI process's onInit does
        // The DaemonEnd is built only for what its constructor does; no reference to it is kept.
        new DaemonEnd();
        pages = InstanceCache.getInstance(PageFactory.class);
        activityController = Robolectric.buildActivity(Activity.class).setup();
        activity = activityController.get();
        // The factory comes from InstanceCache and is shared, so this points the cached instance
        // at this fixture's activity before any page is opened.
        pages.setContext(activity);
    }

    /** Ends the UI process's run: its link to the daemon and its activity. */
    public void close() {
        DaemonModule.stop();
        // pause, stop and destroy take the activity through its teardown callbacks in the order a
        // real run would.
        activityController.pause().stop().destroy();
    }

    public String path(String relative) {
        return new File(root, relative).getPath();
    }

    /**
     * Runs up to 3000 rounds, each moving the looper clock 20 ms and sleeping 2 ms, so looper time
     * moves 60 s at most. It then asserts done once more, so a timeout fails on the final state.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue(done.call());
    }

    /** Runs the main looper's due work, without moving its clock, until condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Calls idle(), which runs only tasks already due, so work posted with a delay never fires
        // while waiting here.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Opens a page the way MainActivity's entry_id does and waits until it lists its items. */
    public void open(int page, Callable<Boolean> listed) throws Exception {
        rootView = new MainRootView(activity, page, null);
        activity.setContentView(rootView);
        waitFor(listed);
    }

    /** Presses the boost button and waits for the clean result page. */
    public void clean() throws Exception {
        assertTrue(find(rootView, BootsActionButton.class).performClick());
        // The boost button's click must be handled (performClick returns true) before the wait for
        // scene state 26 starts.
        waitFor(() -> rootView.getSceneState() == 26);
    }

    public String shownSize() {
        return ((TextView) rootView.findViewById(R.id.clear_size)).getText().toString();
    }

    /** Scrolls the list to the row of the visible item titled title and returns its index. */
    public static int scrollTo(ListView list, CleanItem root, String title) {
        // Only root's visible children are searched, and the index i is used directly as the list
        // position, so list rows must line up one to one with those children. The title is
        // compared with extra 1. An AssertionError is thrown when no row matches.
        for (int i = 0; i < root.getVisibleCount(); i++) {
            if (title.equals(root.getChild(i).getExtra(1, ""))) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    public static View rowOf(ListView list, CleanItem root, String title) {
        // A ListView keeps child views only for rows on screen, so the child index is the position
        // minus the first visible position. For example, position 12 with row 9 first on screen
        // gives child 3.
        return list.getChildAt(scrollTo(list, root, title) - list.getFirstVisiblePosition());
    }

    /** The paths of the items below node. */
    public static TreeSet<String> files(CleanItem node, TreeSet<String> out) {
        // Walks all children, not only visible ones, depth first. Non-empty extra 4 values are
        // added, and the TreeSet sorts them and drops duplicates.
        for (int i = 0; i < node.getChildCount(); i++) {
            CleanItem child = node.getChildAt(i);
            String path = child.getExtra(4, "");
            if (!path.isEmpty()) out.add(path);
            files(child, out);
        }
        return out;
    }

    /** The first view of the type below v. */
    public static <T extends View> T find(View v, Class<T> type) {
        // Checks v before its descendants, depth first. Returns the first match, or null when none
        // is found.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T found = find(((ViewGroup) v).getChildAt(k), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first text view below v that shows text. */
    public static View findText(View v, String text) {
        // contentEquals compares the shown CharSequence character by character, so styled text
        // matches without calling toString on it.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = findText(((ViewGroup) v).getChildAt(k), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
