/*
 * A foreground service whose helper is a DaemonController; ipcKey is the hash of its class name,
 * so both processes compute the same channel key.
 */
package com.ucweb.master.daemon;

import com.ucweb.base.app.AppService;
import com.ucweb.base.app.ServiceBase;

public class DaemonService extends ServiceBase {

    static final int ipcKey = DaemonService.class.getName().hashCode();
    
    @Override
    protected final boolean isForeground() {
        return true;
    }
    
    @Override
    protected final AppService createHelper() {
        return new DaemonController(this);
    }
    
}
