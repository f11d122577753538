/*
 * Asks AutoExecutorClient for the accessibility service, then watches the app state monitor to
 * learn whether the service connected. startWatching runs once per cycle: it sets started,
 * registers the observer, reports the request with the service's description and posts a 5-second
 * timeout. State 5 records the connection and cancels that timeout. A later state 2, only after a
 * connection, asks the client to stop, unregisters the observer and clears both flags so that
 * watching can start again. If the timeout fires first, it logs an event and clears started.
 */
package com.ucweb.master.memboost.cleaner.running;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.base.androidsettings.auto.AutoExecutorClient;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.accessibility.BoostAccessibilityService;

import mobi.uclean.R;

class AccessibilityWatcher {
    Runnable timeoutTask;
    boolean started;
    boolean serviceConnected;
    StateObserver foregroundListener;

    private AccessibilityWatcher() {
        this.started = false;
        this.serviceConnected = false;
        this.foregroundListener = new StateObserver() {
            @Override
            public final void onStateChanged(int i)
            {
                switch (i) {
                    case 5:
                        serviceConnected = true;
                        // Cancelling here keeps the timeout task from logging a timeout after the
                        // service has already connected.
                        MainLooperScheduler.removeCallbacks(timeoutTask);
                    break;
                    case 2:
                        if (serviceConnected) {
                            InstanceCache.getInstance(AutoExecutorClient.class).requestStop();
                            App.instance.getStateMonitor().removeObserver(this);
                            started = false;
                            serviceConnected = false;
                        }
                    break;
                }
            }
        };
        this.timeoutTask = new Runnable() {
            @Override
            public final void run()
            {
                boolean flag = serviceConnected;
                Log2.logEvent("memory.config.timeout");
                // Clearing started lets the next startWatching call begin a new request.
                started = false;
            }
        };
    }

    public final void startWatching() {
       if (!started) {
            started = true;
            App.instance.getStateMonitor().addObserver(foregroundListener);
            // Ask for the accessibility service, showing its description
            InstanceCache.getInstance(AutoExecutorClient.class).reportEvent(BoostAccessibilityService.class.getName(), AppContext.getAppContext().getResources().getString(R.string.accessibility_desc));
            MainLooperScheduler.postDelayed(timeoutTask, 5000L);
        }
    }
}
