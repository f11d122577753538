/*
 * Holds one component's current numbered state and notifies registered StateObserver instances
 * whenever setState changes it; the observer dispatcher is a StateNotifier created on first
 * request.
 */
package com.ucweb.base.app;

import com.ucweb.base.collect.event.WeakDispatcher;

public final class AppState {

    /**
     * Begins at 6, the only state from which StateObserver.isTransitionAllowed permits 1.
     */
    int current = 6;
    private StateNotifier observers;

    public final int getState() {
        return current;
    }

    final void setState(int state) {
        // Repeating the current state notifies nobody.
        if (current == state) {
            return;
        }
        current = state;
        if (observers != null) {
            for (Object observer : observers.store) {
                ((StateObserver) observer).onStateChanged(state);
            }
        }
    }

    public final WeakDispatcher<StateObserver> getObservers() {
        // Created on first call; until then setState skips notification.
        if (observers == null) observers = new StateNotifier(this);
        return observers;
    }

    // Names callers reach the observers under.
    public final WeakDispatcher<StateObserver> getStateDispatcher() { return getObservers(); }
    public final WeakDispatcher<StateObserver> getStateMonitor() { return getObservers(); }
    public final WeakDispatcher<StateObserver> getStateNotifier() { return getObservers(); }
    public final WeakDispatcher<StateObserver> getStateManager() { return getObservers(); }
    public final WeakDispatcher<StateObserver> getEventDispatcher() { return getObservers(); }
}
