/*
 * Keeps the app counted as visible while a broadcast is handled. The tracker registers before
 * onReceiveIntent and unregisters afterwards, either at once or 1000 ms later on the main-looper
 * scheduler when delayed is set.
 */
package com.ucweb.base.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ucweb.base.MainLooperScheduler;

public abstract class BroadcastReceiverBase extends BroadcastReceiver {

    private final boolean delayed;
    final AppComponent tracker;

    public BroadcastReceiverBase(boolean delayed) {
        this(delayed, null);
    }

    public BroadcastReceiverBase(boolean delayed, Class<? extends AppListener> callbacksClass) {
        this.delayed = delayed;
        this.tracker = new AppComponent(callbacksClass);
    }

    @Override public final void onReceive(Context context, Intent intent) {
        if (tracker != null) {
            tracker.register();
        }

        onReceiveIntent(context, intent);

        if (tracker != null) {
            if (delayed) {
                // If onReceiveIntent throws, neither branch runs and the tracker stays registered.
                MainLooperScheduler.postDelayed(new Runnable() {
                    @Override public void run() {
                        tracker.unregister();
                    }
                }, 1000L);
            } else {
                tracker.unregister();
            }
        }
    }

    protected abstract void onReceiveIntent(Context context, Intent intent);
}
