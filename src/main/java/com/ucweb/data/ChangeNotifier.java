/*
 * Lets subclasses broadcast an integer change id to observers, using a weak event source that is
 * created only on first request.
 */
package com.ucweb.data;

import com.ucweb.base.collect.event.WeakObjectEventSource;

public abstract class ChangeNotifier {
    private WeakObjectEventSource observer;

    public final WeakObjectEventSource getObserver() {
        if (observer == null) {
            observer = new WeakObjectEventSource();
        }
        return observer;
    }

    public final void notifyObservers(int id) {
        // If no source exists, nobody ever asked for one, so there is nothing to fire.
        if (observer != null) {
            observer.fire(this, id, null);
        }
    }
}
