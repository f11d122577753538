package com.ucweb.base.collect.event;

/**
 * A dispatcher is a list object holding listeners. A listener can all be added to the
 * dispatcher and removed from it.
 *
 * @see Signal
 * @see EventSource
 */
public abstract class Dispatcher<L> {

    public final ObjectList<L> store;

    /* package */Dispatcher(boolean weak) {
        // A weak store lets listeners be collected without an explicit remove.
        store = weak ? new WeakList<L>() : new StrongList<L>();
    }

    protected void add(L listener) {
        // Null listeners are ignored.
        if (listener != null) {
            store.add(listener);
        }
    }

    public void remove(L listener) {
        store.remove(listener);
    }

    public final void addObserver(L listener) {
        add(listener);
    }

    public final void removeObserver(L listener) {
        remove(listener);
    }

    public void clear() {
        store.clear();
    }

    /**
     * Copies this dispatcher's listeners into the given one, not the reverse.
     */
    protected final void addAll(Dispatcher<L> dispatcher) {
        final ObjectList<L> b = dispatcher.store;
        for (L l : store) {
            b.add(l);
        }
    }
}
