/*
 * Robolectric tests showing that the app-wide state follows its activity's lifecycle and that
 * version changes are derived from a stored version code. A recorder observer logs every state it
 * is told. Observers added at different points show which earlier states get replayed to them.
 * Each launch in the second test reads, then rewrites, the saved "VersionCode" preference.
 */
package com.ucweb.base.app;

import static org.junit.Assert.assertEquals;

import com.ucweb.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** An activity of the app's own shape: its component is what ActivityBase drives. */
    public static final class TestActivity extends ActivityBase {
        /**
         * An empty anonymous component is enough, because the test only needs ActivityBase to
         * drive the lifecycle.
         */
        @Override protected ActivityComponent createComponent() {
            return new ActivityComponent(this, null) { };
        }
    }

    /**
     * Records every state number in arrival order, so a replay shows up as leading entries.
     */
    static final class Recorder extends StateObserver {
        final List<Integer> states = new ArrayList<>();
        @Override public void onStateChanged(int state) {
            states.add(state);
        }
    }

    @Test
    public void appFollowsActivityLifecycleAndReplaysStatesToLateObservers() {
        Recorder early = new Recorder();
        // Added before any activity exists, so it sees every transition live rather than by
        // replay.
        App.instance.getStateDispatcher().addObserver(early);

        ActivityController<TestActivity> activity = Robolectric.buildActivity(TestActivity.class);
        activity.create().start().resume();
        // create, start and resume leave the app in state 3.
        assertEquals(3, App.appState.getState());
        assertEquals(activity.get(), AppContext.getCurrentActivity());

        // An observer added in state 3 is told 1, 2 and 3; one added in state 4 only 1 and 2.
        Recorder resumed = new Recorder();
        // Pushed while in state 3, so it gets 1, 2 and 3 replayed at once, then 4, 5 and 6 live.
        App.appState.getObservers().push(resumed);
        activity.pause();
        Recorder paused = new Recorder();
        // Pushed in state 4. It is replayed only 1 and 2, so its list skips 3 and 4 and then gets
        // 5 and 6 as they happen.
        App.appState.getObservers().push(paused);
        activity.stop().destroy();

        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), early.states);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), resumed.states);
        assertEquals(Arrays.asList(1, 2, 5, 6), paused.states);
        assertEquals(6, App.appState.getState());
    }

    @Test
    public void versionChangeComesFromTheSavedVersionCode() {
        // No saved version code yet, so this launch counts as the first one.
        Robolectric.buildActivity(TestActivity.class).create().destroy();
        assertEquals(App.VERSION_CHANGE_INITIAL_LAUNCH, App.getVersionChange());

        // A saved code of 0, below the running one, makes the next launch count as an upgrade.
        AppContext.getSharedPreferences(App.getProcessName()).edit().putInt("VersionCode", 0).commit();
        Robolectric.buildActivity(TestActivity.class).create().destroy();
        assertEquals(App.VERSION_CHANGE_UPGRADED_VERSION, App.getVersionChange());

        // A saved code of 7, above the running one, counts as a downgrade. The launch then writes
        // the running code back, which reads as 1.
        AppContext.getSharedPreferences(App.getProcessName()).edit().putInt("VersionCode", 7).commit();
        Robolectric.buildActivity(TestActivity.class).create().destroy();
        assertEquals(App.VERSION_CHANGE_DOWNGRADED_VERSION, App.getVersionChange());
        assertEquals(1, AppContext.getSharedPreferences(App.getProcessName()).getInt("VersionCode", -1));
    }
}
