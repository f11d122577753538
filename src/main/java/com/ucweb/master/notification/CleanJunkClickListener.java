/*
 * Handles taps on the junk-clean notification: a body or button tap opens the main screen with
 * code 4 and logs the click, and every call starts the daemon, whatever view was tapped.
 */
package com.ucweb.master.notification;

import android.content.Context;

import com.ucweb.base.Preconditions;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.main.MainActivity;

import mobi.uclean.R;

public final class CleanJunkClickListener implements NotificationClickListener {
    @Override
    public final void onEvent(int viewId, Context context) {
        Preconditions.assertThat(context != null, "");
        if (viewId == NotificationBuilder.noViewId || viewId == R.id.notification_btn) {
            MainActivity.start(context, 4);
            Log2.logEvent("Alert.CleanJunClick");
        }
        DaemonModule.start(context);
    }
}
