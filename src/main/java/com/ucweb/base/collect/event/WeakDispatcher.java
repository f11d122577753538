package com.ucweb.base.collect.event;

/**
 * A Dispatcher with weak references to listeners.
 */
public class WeakDispatcher<L> extends Dispatcher<L> {
    public WeakDispatcher() {
        super(true);
    }

    public final void push(L listener) {
        // Public alias for add; nulls are ignored.
        add(listener);
    }
}
