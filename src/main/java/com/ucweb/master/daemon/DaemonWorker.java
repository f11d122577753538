/*
 * Base class for daemon workers, commanded through handleEvent. sendEvent tags the bundle, and a
 * caller-supplied one is changed in place, with the worker's runtime class name so a reply reaches
 * the module of that name; without a callback nothing is sent.
 */
package com.ucweb.master.daemon;

import android.os.Bundle;

public abstract class DaemonWorker {
    
    private DaemonCallback callback;
    
    protected abstract void handleEvent(int what, int arg1);
    
    public final void setCallback(DaemonCallback callback) {
        this.callback = callback;
    }
    
    public final void sendEvent(int what, int arg1, Bundle data) {
        DaemonCallback callback = this.callback;
        if (callback != null) {
            if (data == null) {
                data = new Bundle();
            }
            data.putString("DAEMON_NAME", getClass().getName());
            callback.onDaemonEvent(what, arg1, data);
        }
    }
    
}
