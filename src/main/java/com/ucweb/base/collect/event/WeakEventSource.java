package com.ucweb.base.collect.event;

/**
 * An EventSource with weak references to listeners.
 */
public class WeakEventSource<Sender, Arg> extends EventSource<Sender, Arg> {

    public WeakEventSource() {
        super(true);
    }

    /**
     * Held weakly: the caller must keep the listener reachable for it to keep receiving events.
     */
    public final void add(Listener<Sender, Arg> listener) {
        super.add(listener);
    }
}
