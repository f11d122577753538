package com.ucweb.base.collect.event;

/**
 * A {@link GatedSubscription} that lets any client add subscribers.
 */
public final class BasicSubscription extends GatedSubscription {
    /**
     * Makes add public; GatedSubscription's immediate-run check still applies.
     */
    @Override
    public final void add(Subscriber listener) {
        super.add(listener);
    }
}
