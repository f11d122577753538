/*
 * Observer dispatcher for AppState that, on registration, immediately replays state numbers to the
 * new observer based on the owner's current state.
 */
package com.ucweb.base.app;

import com.ucweb.base.collect.event.WeakDispatcher;

final /* default */ class StateNotifier extends WeakDispatcher {

    final AppState owner;

    @Override protected final void add(Object target) {
        StateObserver observer = (StateObserver) target;
        super.add(observer);
        // replay the states the new observer has missed
        switch (owner.current) {
            case 1:
            case 2:
            case 3:
                for (int i = 1; i <= owner.current; i++) {
                    observer.onStateChanged(i);
                }
                break;
            case 4:
                for (int i = 1; i <= 2; i++) {
                    observer.onStateChanged(i);
                }
                break;
            case 5:
                observer.onStateChanged(1);
                break;
            default:
                break;
        }
    }

    StateNotifier(AppState owner) {
        this.owner = owner;
    }
}
