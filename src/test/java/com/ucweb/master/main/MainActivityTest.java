/*
 * Runs MainActivity under Robolectric and checks which page its scene stack shows. Each test
 * builds the activity from an intent through start, which clears process-wide state and blocks the
 * daemon binding, then reads the current page from MainRootView.getSceneState. Pages change
 * through clicks, through PageFactory.showPage via show, or through the back key via pressBack.
 * Each of these helpers runs the main looper so that posted transitions finish before the asserts.
 * tearDown destroys any controller a test leaves set, so a test that destroys the activity itself
 * sets the field to null.
 */
package com.ucweb.master.main;

import static com.ucweb.master.fileclean.CleanPages.find;
import static com.ucweb.master.fileclean.CleanPages.findText;
import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.daemon.DaemonService;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.main.page.entry.MainEntryView;
import com.ucweb.master.server.ServerRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import mobi.uclean.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start. It is null when no activity was built or when a test has already destroyed it,
     * and tearDown skips null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // The activity ends as the process's last one does, so the next test starts a new process.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The order matters. newProcess must clear the cached singletons before the activity is built,
     * or the activity would reuse instances from an earlier test. The looper then runs up to 3 s
     * of app time so delayed page setup is done before the root view is searched.
     */
    private MainRootView start(Intent intent) throws Exception {
        ServerRun.newProcess();
        // DaemonService runs in its own process, which the test does not run.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), DaemonService.class));
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // layout exists when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        MainRootView root = find(activity.getWindow().getDecorView(), MainRootView.class);
        assertNotNull(root);
        return root;
    }

    private void pressBack() {
        // Calls onKeyDown directly, so the activity's own back handling chooses between popping a
        // page, showing the exit toast and finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Reads PageFactory and MainScene from the instance cache, so start must already have run in
     * the same test.
     */
    private static void show(int page) {
        InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), page);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void firstRunShowsTheToggleGuideThenTheMainPageAndASecondBackLeaves() throws Exception {
        MainRootView root = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A fresh process has no guide flag set, so the first screen is scene 30 rather than the
        // main page 1.
        assertEquals(30, root.getSceneState());
        findText(activity.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.skip)).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, root.getSceneState());

        // On the main page the first back only shows the exit toast; the second back finishes the
        // activity.
        pressBack();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_back_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryIdOpensThatPageAndBackReturnsToTheMainPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // entry_id 7 opens that page at launch. Back then lands on the main page 1 instead of
        // closing, so the main page lies under it in the stack.
        intent.putExtra("entry_id", 7);
        intent.putExtra("entry_from", 1);
        MainRootView root = start(intent);
        assertEquals(7, root.getSceneState());

        pressBack();
        assertEquals(1, root.getSceneState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pagesPushAndPopThroughTheStack() throws Exception {
        // With the guide flag set, the activity starts on the main page 1 instead of scene 30.
        PrefsUtils.putDefaultBoolean("toggle_guide_shown", true);
        MainRootView root = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        for (int page : new int[] {2, 6, 7, 10}) {
            show(page);
            assertEquals(page, root.getSceneState());
            // Two scenes are the main page plus the pushed one. Each page is popped before the
            // next is shown, so the stack never holds more than two.
            assertEquals(2, root.getSceneCount());
            pressBack();
            assertEquals(1, root.getSceneState());
        }
    }

    @Test
    public void mainPageClosesAfterTheOneTapScreenHasStoppedTheDaemonLink() throws Exception {
        PrefsUtils.putDefaultBoolean("toggle_guide_shown", true);
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The test passes if destroying the activity after this stop does not throw.
        DaemonModule.stop(); // as OneTapBoostDelegate does when the one-tap screen ends
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
    }

    @Test
    public void mainPageEntriesOpenTheirPages() throws Exception {
        PrefsUtils.putDefaultBoolean("toggle_guide_shown", true);
        MainRootView root = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // no external storage is mounted and the data partition reports no space
        TextView available = root.findViewById(R.id.big_available_memory_textview);
        // The text is empty until the background measurement posts its result.
        waitUntil(() -> available.length() > 0); // measured in the background
        // With no storage and no space, the figure is formatted as "0B" inside the title string.
        assertEquals(activity.getString(R.string.available_memory_title, "0B"), available.getText().toString());
        MainEntryView entries = find(root, MainEntryView.class);
        int[] pages = {3, 4, 5, 6};
        for (int position = 0; position < pages.length; position++) {
            // Entry positions 0 to 3 open pages 3, 4, 5 and 6. The scene state changes on the
            // click itself, before the looper runs.
            entries.performItemClick(null, position, position);
            assertEquals(pages[position], root.getSceneState());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // A page may need more than one back to close. The loop allows up to three presses and
            // stops as soon as page 1 is shown, so an extra press never reaches the main page and
            // closes the activity.
            for (int presses = 0; presses < 3 && root.getSceneState() != 1; presses++) {
                pressBack();
            }
            assertEquals(1, root.getSceneState());
        }
    }
}
