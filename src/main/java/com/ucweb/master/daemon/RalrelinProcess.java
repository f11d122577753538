/*
 * Passes ProcessConfig.EXECUTABLE and the single argument "ralrelin" to NativeAppProcess.
 */
package com.ucweb.master.daemon;

import com.ucweb.master.base.app.NativeAppProcess;

import app.process.config.ProcessConfig;

public class RalrelinProcess extends NativeAppProcess {
    
    protected RalrelinProcess() {
        super(ProcessConfig.EXECUTABLE, new String[] {
            "ralrelin"
        });
    }
    
}
