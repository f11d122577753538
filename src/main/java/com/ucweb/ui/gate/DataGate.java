package com.ucweb.ui.gate;

import com.ucweb.base.collect.event.JoinSignal;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.collect.event.PublicSignal;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.data.LoadableData;

/**
 * A helper class.
 * <p>When some data ready you can fire corresponding event with {@link #dispatch(int, PooledMap)}.
 * To access corresponding data see details in {@link LoadableData}.
 */
public abstract class DataGate {
    /**
     * Gate states. REQUIRED means dependencies are set but not yet awaited, REFRESHING means a
     * join is pending, and READY means jobs run at once. Once READY, a gate never leaves that
     * state.
     */
    protected static final int REQUIRED = 1, REFRESHING = 2, READY = 3;

    private ObjectEventSource observer;

    Class<? extends LoadableData>[] dependencies;
    Subscriber callback;

    /**
     * The main state of gate.
     */
    int state = READY;

    @SafeVarargs
    protected final void setDependencies(final Class<? extends LoadableData>... cls) {
        // An empty list leaves the gate READY, so whenReady runs jobs immediately.
        if (cls.length > 0) {
            dependencies = cls;
            state = REQUIRED;
        }
    }

    /**
     * Bind a callback to this gate, for a {@link #state state} trigger of READY.
     *
     * @param job A callback that only run just once.
     */
    public final void whenReady(final Subscriber job) {
        if (state == READY) {
            if (job != null) {
                job.run();
            }
            return;
        }

        // Only one pending job is kept. A later call made before READY replaces the earlier job.
        callback = job;
        if (state == REQUIRED) {
            state = REFRESHING;
            final PublicSignal[] s = new PublicSignal[dependencies.length];
            for (int i = s.length - 1; i >= 0; --i) {
                s[i] = InstanceCache.getInstance(dependencies[i]).getListener();
            }
            new JoinSignal(s).addOrRun(new Subscriber() {
                @Override
                public final void run() {
                    // Set before the callback runs, so a whenReady call made from inside the
                    // callback runs its job at once.
                    state = READY;
                    if (callback != null) {
                        callback.run();
                        callback = null;
                    }
                }
            });
            dependencies = null;
        }
    }

    protected final boolean isDone() {
        return state == READY;
    }

    public final ObjectEventSource getObserver() {
        // Created lazily. dispatch fires nothing until someone has asked for the observer.
        return observer == null ? (observer = new ObjectEventSource()) : observer;
    }

    /** The name callers reach {@link #getObserver()} under. */
    public final ObjectEventSource getEventSource() {
        return getObserver();
    }

    public final void dispatch(final int e, final PooledMap a) {
        if (observer != null) {
            observer.fire(this, e, a);
        }
    }
}
