/*
 * Empty callback hooks for app-wide events; subclasses override only those they need.
 */
package com.ucweb.base.app;

public abstract class AppListener {

    protected void onForeground() {}

    protected void onBackground() {}

    protected void onExit() {}

    protected void onUncaughtException(Thread thread, Throwable exception) {}
}
