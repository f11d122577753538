/*
 * Stores whether the device is rooted as a boolean in the "SystemRootShellData" preferences, false
 * by default, written synchronously with commit.
 */
package com.ucweb.master.base.root;

import com.ucweb.data.PreferencesData;

public final class SystemRootPrefs extends PreferencesData {
    private SystemRootPrefs() {
        super("SystemRootShellData");
    }

    public final boolean isRooted() {
        return getPreferences().getBoolean("RRR_)t][p", false);
    }

    public final void setRooted(boolean isRooted) {
        getPreferences().edit().putBoolean("RRR_)t][p", isRooted).commit();
    }
}
