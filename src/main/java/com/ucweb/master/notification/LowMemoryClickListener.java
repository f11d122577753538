/*
 * Routes taps on the low-memory notification: the body opens the main screen with code 3 and the
 * button launches the one-tap boost screen. Both log the same event, and the daemon starts on
 * every call.
 */
package com.ucweb.master.notification;

import android.content.Context;
import android.content.Intent;

import com.ucweb.base.Preconditions;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.main.MainActivity;
import com.ucweb.master.memboost.onetapboost.OneTapBoostActivity;

import mobi.uclean.R;

public final class LowMemoryClickListener implements NotificationClickListener {
    @Override
    public final void onEvent(int viewId, Context context) {
        Preconditions.assertThat(context != null, "");
        if (viewId == NotificationBuilder.noViewId) {
            Log2.logEvent("Alert.LowMemoryClick");
            MainActivity.start(context, 3);
        } else if (viewId == R.id.notification_btn) {
            Log2.logEvent("Alert.LowMemoryClick");
            Intent intent = new Intent(context, OneTapBoostActivity.class);
            // Required because the context passed in can be a Service, such as
            // NotificationIntentService, and starting an activity outside an activity context
            // needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        DaemonModule.start(context);
    }
}
