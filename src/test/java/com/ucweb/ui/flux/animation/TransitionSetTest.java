/*
 * Checks TransitionSet animations against real View properties, stepping the main looper through
 * one second of fake time per run. The first test drives a repeating x slide to 120 and back to 0
 * while a listener records the translation on each update and counts ends. The second plays three
 * transitions of other types together through AnimatorSet. It then checks ViewPropertyProxy's
 * pivot and visibility handling on the same view.
 */
package com.ucweb.ui.flux.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransitionSetTest {

    /** Runs the main looper; Robolectric's Choreographer moves the clock one frame per frame. */
    private static void runFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void slidesViewThroughItsRangeToTheEndValueAndBack() {
        final View cursor = new View(RuntimeEnvironment.getApplication());
        final List<Float> seen = new ArrayList<>();
        // An array, so the anonymous listener can increment it.
        final int[] ends = {0};
        // As TabView does: a 200 ms slide from where the view is to the new x.
        TransitionSet slide = TransitionSet.createWithType(1, cursor).setEndDelay(0).setLoopDelay(200)
                .addSetListener(new TransitionListener() {
                    @Override
                    public void onUpdate(Transition root) {
                        seen.add(cursor.getTranslationX());
                    }

                    @Override
                    public void onEnd(Transition root, boolean canceled) {
                        ends[0]++;
                    }
                });
        // getBaseDuration's result is unused; the slide's frames only run once runFrames steps the
        // looper.
        slide.setRepeating().setEndTarget(120).getBaseDuration();
        runFrames();
        // One second of frames is well past the 200 ms slide, so the view must sit at its end
        // value and the end listener must have fired exactly once.
        assertEquals(120f, cursor.getTranslationX(), 0.01f);
        assertEquals(1, ends[0]);
        // More than five updates and a middle sample strictly between 0 and 120 show the slide
        // moved through intermediate values instead of jumping.
        assertTrue(seen.size() > 5);
        assertTrue(seen.get(seen.size() / 2) > 0 && seen.get(seen.size() / 2) < 120);

        // Played again from where it stopped, it slides back.
        slide.setRepeating().setEndTarget(0).getBaseDuration();
        runFrames();
        assertEquals(0f, cursor.getTranslationX(), 0.01f);
        // A second end raises the count to 2, showing the same set plays again from where it
        // stopped.
        assertEquals(2, ends[0]);
    }

    @Test
    public void setOfTracksMovesEachPropertyAsItsCallersMeanIt() {
        View view = new View(RuntimeEnvironment.getApplication());
        // translationY (2), uniform scale (6) and alpha (12), each from a given start.
        AnimatorSet.of(
                TransitionSet.createWithType(2, view).setStartTarget(-50).setEndTarget(10),
                TransitionSet.createWithType(6, view).setStartTarget(0).setEndTarget(1.5f),
                TransitionSet.createWithType(12, view).setStartTarget(1).setEndTarget(0.25f))
                .setRepeatCount(300).startFromBeginning();
        // Each type must reach its own end target: y from -50 to 10, scale from 0 to 1.5 on both
        // axes, alpha from 1 to 0.25.
        runFrames();
        assertEquals(10f, view.getTranslationY(), 0.01f);
        assertEquals(1.5f, view.getScaleX(), 0.01f);
        assertEquals(1.5f, view.getScaleY(), 0.01f);
        assertEquals(0.25f, view.getAlpha(), 0.01f);
        // x is checked with zero tolerance, so the set touched only the properties it was given.
        assertEquals(0f, view.getTranslationX(), 0f);

        // The proxy's pivot is a fraction of the size (as QuickActionPopup anchors its popup) and
        // follows later layouts; setVisibility goes through the transformer.
        ViewPropertyProxy proxy = ViewPropertyProxy.getProxy(view);
        view.layout(0, 0, 200, 100);
        proxy.setTranslationZ(1).setElevation(0);
        // With width 200 the pivot lands at x 200 and y 0, that is, the full width and none of the
        // height.
        assertEquals(200f, view.getPivotX(), 0f);
        assertEquals(0f, view.getPivotY(), 0f);
        // After a wider layout the pivot follows to 300 without being set again.
        view.layout(0, 0, 300, 100);
        assertEquals(300f, view.getPivotX(), 0f);
        ViewPropertyProxy.setVisibility(view, View.INVISIBLE);
        assertEquals(View.INVISIBLE, view.getVisibility());
    }
}
