/*
 * Registers itself with the application context on the first addListener and unregisters once
 * removeListener empties the listener store. The registered flag keeps a second registration or
 * unregistration from happening. Instances come only from inside the class, since the constructor
 * is private.
 */
package com.ucweb.master.utils.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.collect.event.ObjectEventSource;

/**
 * Tells its listeners when the screen goes on (event 1) and off (event 2). The system only
 * delivers these broadcasts to a receiver registered at run time, so it registers itself while it
 * has listeners.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    private final ObjectEventSource listeners = new ObjectEventSource();
    /**
     * Tracks whether this receiver is registered now, so addListener and removeListener each act
     * only once per change.
     */
    private boolean registered;

    private ScreenStateReceiver() {
    }

    public final void addListener(EventListener listener) {
        listeners.add(listener);
        // Only the first listener registers; later ones join the same registration.
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            AppContext.getAppContext().registerReceiver(this, filter);
            registered = true;
        }
    }

    public final void removeListener(EventListener listener) {
        listeners.remove(listener);
        // Unregisters only when the last listener leaves; removing a listener that was never added
        // still unregisters if the store is empty.
        if (registered && listeners.store.isEmpty()) {
            AppContext.getAppContext().unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action is ignored and fires nothing.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listeners.fire(this, 1, null);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listeners.fire(this, 2, null);
        }
    }
}
