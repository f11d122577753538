/*
 * Reacts to the lock clean switch broadcast by having SettingsPage rebuild its lock clean options.
 * Broadcasts with any other action are ignored.
 */
package com.ucweb.master.ui.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LockSwitchReceiver extends BroadcastReceiver {
    final SettingsPage page;

    LockSwitchReceiver(SettingsPage settingsPage) {
        this.page = settingsPage;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.ucweb.master.lock_clean_switch".equals(intent.getAction())) {
            this.page.initLockCleanOptions();
        }
    }
}
