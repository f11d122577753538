package com.ucweb.base.collect.event;

/** A dispatcher holding weak references to subscribers. */
public abstract class Signal extends Dispatcher<Subscriber> {
    /* package */Signal() {
        // Weak store: a subscriber referenced only by the signal can be collected and silently
        // stop being called.
        super(true);
    }

    /**
     * Does nothing when signal is null.
     */
    public static void fireOn(Signal signal) {
        if (signal != null) {
            signal.fire();
        }
    }

    public void fire() {
        for (Subscriber l : store) {
            l.run();
        }
    }
}
