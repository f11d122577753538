/*
 * Keeps the last known Wi-Fi and data flags and rebuilds the whole notification from them on every
 * change. A non-null builder marks the notification as shown: show sets it, hide clears it, and
 * the two update methods act only while it is set.
 */
package com.ucweb.master.toggle;

import com.ucweb.base.AppContext;
import com.ucweb.master.notification.NotificationBuilder;

import mobi.uclean.R;

/**
 * The ongoing quick-toggle notification (setting_notification_toggle): a Wi-Fi and a mobile-data
 * toggle, each shown enabled while that network is on.
 */
public class ToggleNotificationController {
    static final int NOTIFICATION_ID = 104;

    private NotificationBuilder builder;
    private boolean wifiOn;
    private boolean dataOn;

    public final void show() {
        wifiOn = ToggleHelper.isWifiEnabled();
        // The data flag means connected over mobile, so it reads as off whenever Wi-Fi carries the
        // connection.
        dataOn = ToggleHelper.isDataConnected();
        post();
    }

    public final void hide() {
        if (builder != null) {
            builder.cancel();
            // Cleared so that later updates do nothing until show is called again.
            builder = null;
        }
    }

    /** Re-reads the mobile-data state; does nothing while the notification is hidden. */
    public final void refreshDataToggle() {
        if (builder != null) {
            dataOn = ToggleHelper.isDataConnected();
            post();
        }
    }

    public final void setWifiToggle(boolean on) {
        if (builder != null) {
            wifiOn = on;
            post();
        }
    }

    private void post() {
        // A new builder is made on every post with the same id, and only the latest one is kept
        // for hide.
        builder = new NotificationBuilder(AppContext.getAppContext(), NOTIFICATION_ID);
        builder.setIcon(R.drawable.icon);
        builder.setLayout(R.layout.notification_toggle);
        builder.setOngoing();
        builder.setHighPriority();
        builder.setBoolean(R.id.toggle_wifi_icon, "setEnabled", wifiOn);
        builder.setBoolean(R.id.toggle_data_icon, "setEnabled", dataOn);
        builder.setClickListener(new ToggleClickListener(), R.id.toggle_wifi, R.id.toggle_data);
        builder.show();
    }
}
