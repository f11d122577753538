package com.ucweb.base.collect.event;

/**
 * A Signal instance made public to client code.
 */
public class PublicSignal extends Signal {
    /**
     * Held weakly: the caller must keep the subscriber reachable for it to keep being called.
     */
    public final void add(Subscriber listener) {
        super.add(listener);
    }
}
