package com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.accessibility;

import android.view.accessibility.AccessibilityEvent;

import com.ucweb.master.base.androidsettings.auto.AccessibilityTaskHandler;
import com.ucweb.master.base.androidsettings.auto.ActivityLaunchpad;

/**
 * Waits in the accessibility settings that the super-boost guide opened. The accessibility service
 * only gets events once the user has switched it on, so the first settings window it sees means
 * the switch is on: it brings the app back.
 */
public final class BoostAccessibilityService extends AccessibilityTaskHandler {
    static final String SETTINGS_PACKAGE = "com.android.settings";

    @Override
    public final boolean matchesEvent(AccessibilityEvent event) {
        return SETTINGS_PACKAGE.equals(String.valueOf(event.getPackageName()));
    }

    @Override
    public final void onEvent(AccessibilityEvent event) {
        ActivityLaunchpad.launch(null);
    }
}
