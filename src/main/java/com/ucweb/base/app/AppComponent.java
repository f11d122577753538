/*
 * Non-activity participant in App's visibility tracking. The constructor registers the listener
 * class; register counts this component visible before onAttached runs, and unregister runs
 * onDetached before removing it.
 */
package com.ucweb.base.app;

public class AppComponent {

    public AppComponent() {
        this(null);
    }

    public AppComponent(Class<? extends AppListener> callbacksClass) {
        App.initCallbacks(callbacksClass);
    }

    final void register() {
        App.onComponentVisibility(this, true);
        onAttached();
    }

    final void unregister() {
        onDetached();
        App.onComponentVisibility(this, false);
    }

    protected void onAttached() {
    }

    protected void onDetached() {
    }
}
