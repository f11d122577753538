package com.ucweb.base.collect.event;

import com.ucweb.base.collect.ValueHolder;

/**
 * A value filter is used to populate events meant to the listeners of the
 * event source.
 *
 * @see {@link EventSource}
 */
public abstract class ValueFilter<S, A> {

    public final S sender;

    public ValueFilter(S sender) {
        this.sender = sender;
    }

    /**
     * Setting error.value to true makes a newly added listener receive this event at once; see
     * EventSource.addListener.
     */
    public abstract A resolve(int event, ValueHolder<Boolean> error);
}
