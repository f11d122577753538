/*
 * Drives a SceneLayout through a controller that makes one counting Page per id, pushing page 2
 * over page 1 with the slide animation and popping it back three times. After each step the main
 * looper is idled so the transition finishes, and then the test checks which page is attached and
 * that it is at rest. The Page counters and the list of observer event types are shared with the
 * closures and are checked only at the end, so each count is the total over all rounds.
 */
package com.ucweb.ui.view.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.model.PooledMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneLayoutTest {

    /** A page that counts the scene callbacks it gets. */
    static final class Page extends View implements SceneContent {
        /**
         * Raised by the scene callbacks and read only after the loop: shown by onShow, hidden by
         * onHide, dismissed by onDismiss; onCleanup counts nothing.
         */
        int shown, dismissed, hidden;

        Page(Context context) {
            super(context);
        }

        @Override
        public void onShow(boolean reversed, PooledMap message) {
            shown++;
        }

        @Override
        public void onHide() {
            hidden++;
        }

        @Override
        public void onCleanup() {
        }

        @Override
        public void onDismiss(boolean reversed, PooledMap message) {
            dismissed++;
        }
    }

    /**
     * Robolectric's paused main looper runs posted animation frames and delayed runnables only
     * when its clock is advanced, so every assert after a push or pop relies on this call; the
     * asserts assume each transition ends within the 2 seconds.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pushesAndPopsPagesRepeatedly() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SparseArray<Page> pages = new SparseArray<>();
        // Like PageFactory: one view per page id, made on first use.
        SceneController controller = new SceneController() {
            @Override
            public View getView(int viewId) {
                // Caching the view per id is what lets assertSame compare the layout's child with
                // pages.get(id); a new Page on every call would fail those checks and split the
                // counters.
                if (pages.get(viewId) == null) {
                    pages.put(viewId, new Page(activity));
                }
                return pages.get(viewId);
            }
        };
        // Only the event type ints are kept; sender and arg are dropped, and the test checks that
        // types 4 and 3 appear.
        final List<Integer> events = new ArrayList<>();
        controller.getObserver().addListener(new EventListener() {
            @Override
            public void onEvent(Object sender, int type, Object arg) {
                events.add(type);
            }
        });
        SceneLayout layout = new SceneLayout(activity);
        activity.setContentView(layout);
        layout.setController(controller);
        // As MainScene does: the slide animation of the scene layout's controller.
        AnimatedSceneTransition scene = new AnimatedSceneTransition()
                .setAnimator(SceneAnimations.createSceneAnimation(controller));

        // The first page comes without an animation, as MainRootView pushes it.
        controller.push(null, 1);
        settle();
        assertSame(pages.get(1), layout.getChildAt(0));
        for (int round = 0; round < 3; round++) {
            controller.push(scene, 2);
            settle();
            // The layout keeps page 1 in its stack (depth 2) but holds a single child view once
            // the slide ends.
            assertEquals(2, layout.getDepth());
            assertEquals(1, layout.getChildCount());
            assertSame(pages.get(2), layout.getChildAt(0));
            // A translation within half a pixel of zero shows the slide left page 2 at rest, with
            // room for float rounding.
            assertEquals(0f, pages.get(2).getTranslationX(), 0.5f);

            controller.pop();
            settle();
            assertEquals(1, layout.getCurrentId());
            assertEquals(1, layout.getChildCount());
            assertSame(pages.get(1), layout.getChildAt(0));
            assertEquals(0f, pages.get(1).getTranslationX(), 0.5f);
        }
        // shown 4 = the first push plus one return per pop; hidden 3 = page 1 covered once per
        // push; dismissed 3 = page 2 removed once per pop.
        assertEquals(4, pages.get(1).shown);
        assertEquals(3, pages.get(1).hidden);
        assertEquals(3, pages.get(2).dismissed);
        assertTrue(events.contains(4));

        // Popping the last page asks the controller's owner to remove the layout instead.
        controller.pop();
        settle();
        // The depth stays at 1: the last page is not popped, and event type 3 is sent instead.
        assertEquals(1, layout.getDepth());
        assertTrue(events.contains(3));
    }
}
