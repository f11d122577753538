/*
 * Factory that ViewTracker's pool calls whenever it needs a new Transition.
 */
package com.ucweb.ui.flux.util.tracking;

import com.ucweb.ui.flux.animation.Transition;

public abstract class AnimatorProvider {
    public abstract Transition getAnimator();
}
