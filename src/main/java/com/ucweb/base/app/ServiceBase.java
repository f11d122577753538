/*
 * Hands the service lifecycle to an AppService helper built during construction: register on
 * create, unregister on destroy, and start and bind delegated.
 */
package com.ucweb.base.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ucweb.base.platform.SdkVersion;

public abstract class ServiceBase extends Service {

    /**
     * Static, so each foreground start in the process gets a new id, the first being 2.
     */
    private static int startId = 1;

    private final AppService helper = createHelper();

    protected abstract AppService createHelper();

    protected boolean isForeground() {
        return false;
    }

    @Override public final void onCreate() {
        if (isForeground()) {
            // An empty foreground notification is posted only below API level 18.
            if (!SdkVersion.atLeast(18)) {
                startForeground(++startId, new Notification());
            }
        }

        helper.register();
    }

    @Override public final void onDestroy() {
        helper.unregister();
    }

    /**
     * Only the intent reaches the helper; the flags and the system's start id are dropped.
     */
    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        return helper.onStartCommand(intent);
    }

    @Override public final IBinder onBind(Intent intent) {
        return helper.onBind();
    }
}
