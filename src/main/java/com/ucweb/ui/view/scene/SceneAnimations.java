/*
 * Builds the default scene animation. It is an AnimatorSet of two type-1 tracks with ease-out and
 * ease-in power-2 easing and a repeat count of 400. Its applier forwards two values as the targets
 * of the two tracks, and its start listener sizes the tracks from the controller's width.
 */
package com.ucweb.ui.view.scene;

import com.ucweb.ui.flux.animation.AnimatorSet;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.animation.ValuesApplier;
import com.ucweb.ui.flux.easing.Easings;

/**
 * A small set util for stage transition creation.
 */
public final class SceneAnimations {

    /**
     * Creates the default scene transition; the first track is shifted by a quarter of the controller width.
     *
     * @param controller Controller whose width drives the values.
     */
    public static Transition createSceneAnimation(final SceneController controller) {
        final AnimatorSet ani = AnimatorSet.of(
                TransitionSet.createWithType(1)
                        .setStartTarget(0f).setEndTarget(0f).setEndDelay(3),
                TransitionSet.createWithType(1)
                        .setStartTarget(0f).setEndTarget(0f).setEndDelay(4));

        return ani.setRange(Easings.easeOutPower(2f), Easings.easeInPower(2f))
                .setRepeatCount(400)
                .setValuesApplier(new ValuesApplier() {
                    @Override
                    public void apply(final AnimatorSet animatorSet, final Object... v) {
                        // Each of the first two applied values goes to the track with the same
                        // index.
                        animatorSet.getChild(0).setTargets(v[0]);
                        animatorSet.getChild(1).setTargets(v[1]);
                    }
                })
                .addListener(new TransitionListener() {
                    private final float ratio = 0.25f;

                    @Override
                    public final void onStart(Transition n) {
                        AnimatorSet set = (AnimatorSet) n;
                        // These are computed at start, so the current width is used. With a width
                        // of 1080, the first track ends at -270 and the second starts at 1080.
                        set.getChild(0).setEndTarget(-controller.getWidth() * ratio);
                        set.getChild(1).setStartTarget(controller.getWidth());
                    }
                });
    }

}
