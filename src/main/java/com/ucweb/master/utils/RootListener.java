/*
 * Callback that RootChecker.startRootCheck invokes when its root check completes.
 */
package com.ucweb.master.utils;

public interface RootListener {
    
    public void onRootGained();
}
