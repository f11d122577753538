/*
 * Daemon module for OneTapBoostController; ensureProcess sends command 1, the boost request.
 */
package com.ucweb.master.memboost.onetapboost;

import com.ucweb.master.daemon.DaemonModule;

public class OneTapBoostLauncher
        extends DaemonModule<OneTapBoostController>
{
    protected OneTapBoostLauncher()
    {
        super(OneTapBoostController.class);
    }

    public final void ensureProcess()
    {
        sendCommand(1);
    }
}
