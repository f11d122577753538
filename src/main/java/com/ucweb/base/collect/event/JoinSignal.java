/*
 * Runs its subscribers once, after each given signal has fired at least once. A JoinSlot on each
 * source reports its index to onSlotFired, which counts distinct indexes. When every index has
 * fired, it detaches the slots, runs and clears the subscribers, and leaves the static joins list.
 * A null slots array marks completion: subscribers added afterwards run at once, and removals are
 * ignored.
 */
package com.ucweb.base.collect.event;

import java.util.ArrayList;

/** A dispatcher that runs its subscribers once all the given signals have fired. */
public final class JoinSignal extends Dispatcher {
    /**
     * Holds each unfinished join strongly, because source signals keep their slots only through
     * weak references.
     */
    private static final ArrayList<JoinSignal> joins = new ArrayList<JoinSignal>();

    private final Signal[] sources;
    private JoinSlot[] slots;
    private boolean[] fired;
    private int firedCount;

    public JoinSignal(Signal... signals) {
        super(false);
        joins.add(this);
        sources = signals;
        slots = new JoinSlot[signals.length];
        fired = new boolean[signals.length];
        for (int i = 0, len = signals.length; i < len; i++) {
            slots[i] = new JoinSlot(this, i);
            signals[i].add(slots[i]);
        }
    }

    protected final void onSlotFired(int index) {
        // A source that fires twice counts once: with two sources, firing A, A, then B gives
        // counts 1, 1, 2, and only the last runs the subscribers.
        if (!fired[index]) {
            fired[index] = true;
            firedCount++;
            if (firedCount == sources.length) {
                // recycle
                for (int j = 0, len = sources.length; j < len; j++) {
                    sources[j].remove(slots[j]);
                }
                fired = null;
                slots = null;

                // all sources have fired: run the subscribers once
                for (Object l : this.store) {
                    ((Subscriber) l).run();
                }
                clear();
                joins.remove(this);
            }
        }
    }

    public final void addOrRun(Subscriber listener) {
        if (slots == null) {
            listener.run();
        } else {
            super.add(listener);
        }
    }

    @Override
    public final void add(Object listener) {
        addOrRun((Subscriber) listener);
    }

    @Override
    public final void remove(Object listener) {
        Subscriber l = (Subscriber) listener;
        if (slots != null) {
            super.remove(l);
            // Removing the last subscriber detaches the join from its sources, so it will never
            // complete.
            if (store.isEmpty()) {
                clear();
            }
        }
    }

    @Override
    public final void clear() {
        super.clear();
        if (slots != null) {
            for (int j = 0, len = sources.length; j < len; j++) {
                sources[j].remove(slots[j]);
            }
            joins.remove(this);
        }
    }
}
