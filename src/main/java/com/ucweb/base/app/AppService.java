/*
 * Service-side component whose defaults ask to be restarted sticky and offer no binding;
 * subclasses override onStartCommand and onBind.
 */
package com.ucweb.base.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AppService extends AppComponent {

    public AppService(Class<? extends AppListener> listenerClass) {
        super(listenerClass);
    }

    protected int onStartCommand(Intent intent) {
        return Service.START_STICKY;
    }

    /**
     * Null means no binder is offered.
     */
    protected IBinder onBind() {
        return null;
    }
}
