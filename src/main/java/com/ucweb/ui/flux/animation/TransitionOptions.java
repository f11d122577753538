package com.ucweb.ui.flux.animation;

import com.ucweb.ui.flux.easing.Easing;

/**
 * Option cache of animation.
 */
final class TransitionOptions {
    /**
     * Local interpolator.
     */
    public Easing interpolator = null;

    /**
     * Local start delay.
     * -1: as global value.
     */
    public int startDelay = Transition.UNSPECIFIED;

    /**
     * Local stop point.
     */
    public int endDelay = Transition.UNSPECIFIED;
}
