/*
 * Handles taps on the two toggle views of the quick-toggle notification, then starts the daemon
 * module whichever view was tapped.
 */
package com.ucweb.master.toggle;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.notification.NotificationClickListener;

import mobi.uclean.R;

/**
 * Clicks on the toggle notification: Wi-Fi switches at once; apps cannot switch mobile data, so
 * the data toggle opens the system's data settings.
 */
public final class ToggleClickListener implements NotificationClickListener {
    @Override
    public final void onEvent(int viewId, Context context) {
        if (viewId == R.id.toggle_wifi) {
            // Flips the radio state, not the connection state: Wi-Fi that is on but not connected
            // gets turned off.
            boolean on = !ToggleHelper.isWifiEnabled();
            if (ToggleHelper.setWifiEnabled(on)) {
                // The icon changes only when the system accepted the request, so a refusal leaves
                // the toggle as it was.
                InstanceCache.getInstance(ToggleNotificationController.class).setWifiToggle(on);
            }
        } else if (viewId == R.id.toggle_data) {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            // Needed because the context passed here need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        DaemonModule.start(context);
    }
}
