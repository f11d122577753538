/*
 * Hosts one ActivityStateHandler for the whole life of the service: it is built in onCreate,
 * restarted on every start request and stopped on destroy.
 */
package com.ucweb.master.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by every WindowView that listens for the activity state; it runs the
 * ActivityStateHandler that broadcasts which kind of app is in front.
 */
public class GlobalActivityStateService extends Service {

    private ActivityStateHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new ActivityStateHandler(this);
    }

    /**
     * Each start broadcasts the present state again, for the receiver that has just registered.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so the null intent that a sticky restart delivers needs no
        // handling.
        handler.restart();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopped before super, so no queued check runs after the service is gone.
        handler.stop();
        super.onDestroy();
    }
}
