package com.ucweb.ui.flux.animation;

/**
 * Transition listener.
 */
public abstract class TransitionListener {
    /**
     * Called from updateProgress when the rate changes or an update is forced; the default does
     * nothing.
     */
    public void onUpdate(Transition root) {
    }

    /**
     * Called when the transition starts.
     *
     * @param root Root animation.
     */
    public void onStart(Transition root) {
    }

    /**
     * Called when the transition ends.
     *
     * @param root     Root animation.
     * @param canceled True if the animation is canceled
     */
    public void onEnd(Transition root, boolean canceled) {

    }

    /**
     * Called from notifyStopped().
     */
    public void onStop() {
    }
}
