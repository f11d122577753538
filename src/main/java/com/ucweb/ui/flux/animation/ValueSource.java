package com.ucweb.ui.flux.animation;

/**
 * Provide animation data.
 */
public abstract class ValueSource {

    /**
     * Whether the start value is pushed to the animated values.
     */
    public boolean isForward() {
        // With both defaults false, only getEnd() is pushed, and it returns null unless
        // overridden.
        return false;
    }

    /**
     * Whether the current value is pushed instead of the end value.
     */
    public boolean isReversed() {
        return false;
    }

    public Object getStart() {
        return null;
    }

    public Object getCurrent() {
        return null;
    }

    public Object getEnd() {
        return null;
    }
}
