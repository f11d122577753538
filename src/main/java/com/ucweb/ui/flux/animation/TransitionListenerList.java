package com.ucweb.ui.flux.animation;

import com.ucweb.base.collect.event.StrongDispatcher;

/**
 * Transition listener list.
 */
public final class TransitionListenerList extends StrongDispatcher<TransitionListener> {

    /**
     * Create a cloned listener list.
     * This method will keep the same elements in new list.
     */
    @Override
    public final Object clone() {
        // clone() gives the same result as copy(): a new TransitionListenerList.
        return copy();
    }

    /**
     * Create a cloned listener list.
     */
    public final TransitionListenerList copy() {
        TransitionListenerList clone = new TransitionListenerList();
        super.addAll(clone);
        return clone;
    }
}
