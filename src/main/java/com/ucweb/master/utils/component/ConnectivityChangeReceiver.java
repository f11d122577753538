/*
 * Keeps the notification quick-settings toggles and the storage alerts in step with network
 * changes. Each broadcast reads the toggle preference once and maps the action to a small code. It
 * then either runs StorageAlertChecker and refreshes the data toggle, refreshes only the data
 * toggle, or sets the Wi-Fi toggle from the reported state. Toggle updates happen only while
 * setting_notification_toggle is on.
 */
package com.ucweb.master.utils.component;

import android.content.Context;
import android.content.Intent;

import com.ucweb.base.app.BroadcastReceiverBase;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.main.RalrelinProcess;
import com.ucweb.master.toggle.ToggleNotificationController;

public class ConnectivityChangeReceiver extends BroadcastReceiverBase {

    @Override
    public final void onReceiveIntent(Context context, Intent intent) {
        String action;
        char actionType;
        if (intent != null) {
            boolean toggleEnabled = PrefsUtils.getBoolean("QuickSettings", "setting_notification_toggle", false);
            action = intent.getAction();
            // Switching on hashCode and then checking equals picks the action without confusing
            // strings that share a hash; 65535 marks an action that matches none of the three, and
            // such actions return below.
            switch (action.hashCode()) {
                case -1875733435:
                    if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                        actionType = 1;
                        break;
                    }
                    actionType = 65535;
                    break;
                case -1172645946:
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        actionType = 0;
                        break;
                    }
                    actionType = 65535;
                    break;
                case -867337228:
                    if (action.equals("android.intent.action.ANY_DATA_STATE")) {
                        actionType = 2;
                        break;
                    }
                    actionType = 65535;
                    break;
                default:
                    actionType = 65535;
                    break;
            }
            if (actionType == 0) {
                // The storage check runs on every connectivity change, whatever the toggle
                // preference says.
                InstanceCache.getInstance(StorageAlertChecker.class).check();
                if (toggleEnabled) {
                    InstanceCache.getInstance(ToggleNotificationController.class).refreshDataToggle();
                }
            } else if (actionType != 1) {
                if (actionType != 2) {
                    return;
                }
                if (toggleEnabled) {
                    InstanceCache.getInstance(ToggleNotificationController.class).refreshDataToggle();
                }
            } else if (toggleEnabled) {
                // WifiManager states 0 and 1 (disabling, disabled) turn the toggle off, and 2 and
                // 3 (enabling, enabled) turn it on; a missing extra reads as 0 and turns it off,
                // while any other value, such as 4 for unknown, changes nothing.
                switch (intent.getIntExtra("wifi_state", 0)) {
                    case 0:
                    case 1:
                        InstanceCache.getInstance(ToggleNotificationController.class).setWifiToggle(false);
                        return;
                    case 2:
                    case 3:
                        InstanceCache.getInstance(ToggleNotificationController.class).setWifiToggle(true);
                        return;
                }
            }
        }
    }

    public ConnectivityChangeReceiver() {
        super(false, RalrelinProcess.class);
    }
}
