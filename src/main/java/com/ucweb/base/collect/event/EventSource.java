package com.ucweb.base.collect.event;

import com.ucweb.base.collect.ValueHolder;

/**
 * A event source is primary constructed as an object field or a static
 * variable. You can add listeners or a (fake) listener based on filter, to the
 * event source, and to fire events on the event source.
 *
 * @see {@link Signal} for simpler usage.
 */
public abstract class EventSource<Sender, Arg> extends Dispatcher<Listener<Sender, Arg>> {

    private ValueFilter<Sender, Arg> filter;

    /** @see WeakEventSource */
    /* package */EventSource(boolean weak) {
        super(weak);
    }

    // ----------------------------------------------------------

    public final void fire(int type) {
        fire(null, type, null);
    }

    public final void fire(int type, Arg arg) {
        fire(null, type, arg);
    }

    public final void fire(Sender sender, int type, Arg arg) {
        // Listeners run from last added to first, and one added during fire is not called in that
        // round.
        for (Listener<Sender, Arg> lst : store) {
            lst.onEvent(sender, type, arg);
        }
    }

    /**
     * Does nothing when e is null.
     */
    public static <S, A> void fireIfPresent( //
            EventSource<S, A> e, S sender, int type, A arg) {
        if (e != null) {
            e.fire(sender, type, arg);
        }
    }

    // ----------------------------------------------------------

    public final void setFilter(ValueFilter<Sender, Arg> filter) {
        this.filter = filter;
    }

    public final void addListener( //
            Listener<Sender, Arg> listener, int... types) {
        // The listener is stored even when a filter replays events to it.
        super.add(listener);
        final ValueFilter<Sender, Arg> f = filter;
        if (f != null) {
            final ValueHolder<Boolean> error = new ValueHolder<Boolean>();
            for (int type : types) {
                // Reset for each type so one type's result can't carry over to the next.
                error.value = false;
                f.resolve(type, error);
                // For each requested type whose resolve sets error to true, the new listener gets
                // onEvent at once with the filter's sender and a null argument; the resolved value
                // is not passed.
                if (error.value) {
                    listener.onEvent(f.sender, type, null);
                }
            }
        }
    }
}
