/*
 * Receives every tap PendingIntent built by NotificationBuilder and passes the intent to
 * NotificationRegistry, which may cancel the notification and then runs the click listener.
 */
package com.ucweb.master.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ucweb.base.instance.InstanceCache;

public class NotificationIntentService extends Service {
    private static final String TAG = NotificationIntentService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts a sticky service, is skipped.
        if (intent != null) {
            String message = "onStartCommand: " + intent.toString();
            InstanceCache.<NotificationRegistry>
                    getInstance(NotificationRegistry.class).handleIntent(this, intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
