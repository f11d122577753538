/*
 * Load signal for one LoadableData that also runs each subscriber added after the load has
 * finished.
 */
package com.ucweb.data;

import com.ucweb.base.collect.event.PublicSignal;
import com.ucweb.base.collect.event.Subscriber;

public final class DataListener extends PublicSignal {
    final LoadableData owner;

    @Override
    public final void add(Subscriber callback) {
        super.add(callback);
        // Without this, a subscriber that arrives after markLoaded has fired would never hear
        // about the load.
        if (owner.loaded) {
            callback.run();
        }
    }

    public DataListener(LoadableData loadable) {
        owner = loadable;
    }
}
