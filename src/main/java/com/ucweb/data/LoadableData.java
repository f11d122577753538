package com.ucweb.data;

import com.ucweb.base.collect.event.PublicSignal;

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
        DataListener.fireIfSet(loader);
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
}
