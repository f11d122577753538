package com.ucweb.base.collect.event;

/**
 * A Signal instance made public to client code.
 */
public class PublicSignal extends Signal {
    /**
     * Held weakly: the caller must keep the subscriber reachable for it to keep being called.
     */
    public void add(Subscriber listener) {
        super.add(listener);
    }

    // Names callers reach add under.
    public final void subscribe(Subscriber listener) { add(listener); }
    public final void addSubscriber(Subscriber listener) { add(listener); }
    public final void addListener(Subscriber listener) { add(listener); }
}
