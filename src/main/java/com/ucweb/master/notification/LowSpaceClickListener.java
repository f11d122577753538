/*
 * A tap on the notification body logs the click and opens the main screen with code 5; any other
 * view id only starts the daemon.
 */
package com.ucweb.master.notification;

import android.content.Context;

import com.ucweb.master.base.log.Log2;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.main.MainActivity;

/**
 * Click listener of the low storage notification.
 */
public final class LowSpaceClickListener implements NotificationClickListener {
    @Override
    public final void onEvent(int viewId, Context context) {
        if (viewId == NotificationBuilder.noViewId) { // notification body clicked
            Log2.logEvent("Alert.LowSpaceClick");
            MainActivity.start(context, 5);
        }
        DaemonModule.start(context);
    }
}
