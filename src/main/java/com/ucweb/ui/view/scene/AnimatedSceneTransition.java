package com.ucweb.ui.view.scene;

import com.ucweb.ui.flux.animation.Transition;

/**
 * SceneLayout plays only the incoming transition's animator; a null animator is handed on as null.
 */
public class AnimatedSceneTransition extends SceneTransition {
    protected Transition animator;

    /**
     * Set animation used for creating scene animator set.
     *
     * @param animator Transition to run.
     */
    public final AnimatedSceneTransition setAnimator(final Transition animator) {
        this.animator = animator;
        return this;
    }

    public final Transition getAnimator() {
        return animator;
    }

}
