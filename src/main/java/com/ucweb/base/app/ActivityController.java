/*
 * Steps a component through numbered states: dispatchState accepts a state only if
 * StateObserver.isTransitionAllowed permits it from the current one. It then reports the state to
 * App, runs the matching hook that subclasses override, and stores it in an AppState that tells
 * its observers.
 */
package com.ucweb.base.app;

import android.app.Activity;

public class ActivityController {

    /**
     * Starts at 6, so 1 is the only state a first dispatch can reach.
     */
    public final AppState state = new AppState();

    final Activity activity;

    public ActivityController(Activity activity, Class<? extends AppListener> listenerClass) {
        App.initCallbacks(listenerClass);
        this.activity = activity;
    }

    protected void onPreviousAttached(ActivityController last) {}

    protected void onStart() {}

    protected void onStop() {}

    protected void onResume() {}

    protected void onPause() {}

    protected void onDestroy() {}

    public final void dispatchState(int state) {
        if (StateObserver.isTransitionAllowed(this.state.getState(), state)) {
            // For 2 and 3, App hears first and the state is stored last; for 4, 5 and 6, it is
            // stored first and App hears last.
            switch (state) {
                case 2:
                case 3:
                    App.onComponentState(this, state);
                    if (state == 2) {
                        onStart();
                    } else {
                        onStop();
                    }
                    this.state.setState(state);
                    return;
                case 4:
                case 5:
                case 6:
                    this.state.setState(state);
                    switch (state) {
                        case 4:
                            onResume();
                            break;
                        case 5:
                            onPause();
                            break;
                        case 6:
                            onDestroy();
                            break;
                    }
                    App.onComponentState(this, state);
                    return;
                case 1:
                    // Read before App.onComponentState is called with this controller, then handed
                    // to onPreviousAttached.
                    ActivityController last = App.getCurrentComponent();
                    App.onComponentState(this, state);
                    onPreviousAttached(last);
                    this.state.setState(state);
                    return;
            }
        }
    }
}
