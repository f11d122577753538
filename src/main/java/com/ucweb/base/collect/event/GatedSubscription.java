package com.ucweb.base.collect.event;

/**
 * A signal that runs a subscriber immediately when it's added if
 * {@link #condition} returns true.
 */
public abstract class GatedSubscription extends Signal {

    private boolean clearAfterFire;
    private Condition condition;

    @Override
    public final void fire() {
        // With clearAfterFire set, all subscribers are removed after a single fire.
        super.fire();
        if (clearAfterFire) {
            clear();
        }
    }

    @Override
    protected void add(Subscriber listener) {
        super.add(listener);
        // A listener added while the condition holds is both stored and run at once; without a
        // condition it is only stored.
        if (condition != null && condition.test()) {
            listener.run();
        }
    }
}
