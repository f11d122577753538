/*
 * Subscriber placed on one source of a JoinSignal; running it reports that source's index to the
 * join.
 */
package com.ucweb.base.collect.event;

final class JoinSlot implements Subscriber {

    final JoinSignal join;
    private final int index;

    public JoinSlot(JoinSignal join, int index) {
        this.join = join;
        this.index = index;
    }

    @Override
    public final void run() {
        join.onSlotFired(index);
    }
}
