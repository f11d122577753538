package com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.core;

/**
 * The super-boost helper attached to the main window; MainRootView attaches it again on each scene
 * event. Nothing in the tree says more of what it does, so attaching only makes it the current one.
 */
public final class SuperBoostHelper {
    static SuperBoostHelper attached;

    private SuperBoostHelper() {
    }

    public static void attach(SuperBoostHelper helper) {
        attached = helper;
    }
}
