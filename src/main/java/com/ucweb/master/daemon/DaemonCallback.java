package com.ucweb.master.daemon;

import android.os.Bundle;

/**
 * Through sendEvent, data always carries the sending worker's class name under "DAEMON_NAME".
 */
public interface DaemonCallback {

    /**
     * handle the daemon event
     */
    void onDaemonEvent(int what, int arg1, Bundle data);

}
