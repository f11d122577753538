package com.ucweb.data;

import com.ucweb.base.collect.event.PublicSignal;
import com.ucweb.base.collect.event.Signal;

public abstract class LoadableData extends ChangeNotifier {
    boolean loaded = false;
    private DataListener loader;
    private boolean deferLoad = false;

    /** Keeps the first listener request from starting the load */
    protected final void deferLoad() {
        deferLoad = true;
    }

    /**
     * Plain data has nothing to read and counts as loaded at once.
     */
    protected void load() {
        markLoaded();
    }

    protected final void markLoaded() {
        loaded = true;
        // The listener exists only after getListener has been called.
        Signal.fireOn(loader);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Returns the signal fired once the data is loaded; starts loading on first access */
    public final PublicSignal getListener() {
        // The first call starts loading unless deferLoad was called or the data is already loaded.
        if (loader == null) {
            loader = new DataListener(this);
            if (!deferLoad && !loaded) {
                load();
            }
        }
        return loader;
    }

    // Names callers reach getListener() under.
    public final PublicSignal getLoadSignal() { return getListener(); }
    public final PublicSignal getLoadEvents() { return getListener(); }
    public final PublicSignal getReadyEvent() { return getListener(); }
    public final PublicSignal getReadyObservers() { return getListener(); }
    public final PublicSignal getTimeListener() { return getListener(); }
    public final PublicSignal getWhiteListManager() { return getListener(); }
}
