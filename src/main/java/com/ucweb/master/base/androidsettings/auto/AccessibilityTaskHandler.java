/*
 * Base class for one automated settings step. Subclasses pick out their own window events in
 * matchesEvent and act on them in onEvent, while the lifecycle hooks do nothing by default.
 */
package com.ucweb.master.base.androidsettings.auto;

import android.view.accessibility.AccessibilityEvent;

/**
 * One automated step in a settings screen, run by AutoExecutorAccessibilityService: it is created
 * by class name, told when it starts waiting for its window (onStart), when that window is reached
 * (onStop) and when it is abandoned (onReset), and handles the events of its window.
 */
public abstract class AccessibilityTaskHandler {
    /** The window event that the handler matched last. */
    public AccessibilityEvent event;

    /**
     * The public no-argument constructor lets a handler be created by its class name.
     */
    public AccessibilityTaskHandler() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onReset() {
    }

    /** Whether the event shows the window that this handler works in. */
    public abstract boolean matchesEvent(AccessibilityEvent event);

    public abstract void onEvent(AccessibilityEvent event);
}
