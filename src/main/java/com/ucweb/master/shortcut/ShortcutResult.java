/*
 * Pairs each launcher broadcast with a preferences write, so exists reflects what this code last
 * sent rather than what the launcher shows. install records the name under key and remove deletes
 * it; setIcon uses both to swap the icon.
 */
package com.ucweb.master.shortcut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ucweb.base.AppContext;
import com.ucweb.base.platform.PrefsUtils;

/**
 * One home-screen shortcut: the intent it opens, its name and icon. The launcher is asked through
 * the INSTALL_SHORTCUT and UNINSTALL_SHORTCUT broadcasts; which shortcuts the app made is
 * remembered in the "shortcuts" preferences, since a launcher cannot be asked.
 */
public final class ShortcutResult {
    private static final String PREFS = "shortcuts";
    private final String key;
    private final Intent target;
    private final String name;
    /**
     * Not final, because setIcon replaces it.
     */
    private Bitmap icon;

    public ShortcutResult(String key, Intent target, String name, Bitmap icon) {
        this.key = key;
        this.target = target;
        this.name = name;
        this.icon = icon;
    }

    public boolean isValid() {
        return target != null && !TextUtils.isEmpty(name);
    }

    /** True when the app made this shortcut, under this name, and has not removed it. */
    public boolean exists() {
        // Compares with the recorded name, so a shortcut installed under a different name string,
        // for example after the string resource changed, counts as absent.
        return isValid() && name.equals(PrefsUtils.getPrefs(PREFS).getString(key, null));
    }

    public boolean install() {
        if (!isValid()) {
            return false;
        }
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        if (icon != null) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        // Asks the launcher not to add a second copy when one with the same intent already exists.
        intent.putExtra("duplicate", false);
        AppContext.getAppContext().sendBroadcast(intent);
        // commit writes synchronously, so exists sees the record as soon as install returns.
        PrefsUtils.getPrefs(PREFS).edit().putString(key, name).commit();
        return true;
    }

    public boolean remove() {
        if (!isValid()) {
            return false;
        }
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // The launcher matches on intent and name, so both must equal the values used at install.
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        AppContext.getAppContext().sendBroadcast(intent);
        PrefsUtils.getPrefs(PREFS).edit().remove(key).commit();
        return true;
    }

    /** Puts the shortcut back with the new icon when it is on the home screen. */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
        if (exists()) {
            // Removal comes first, so the old record and launcher entry are dropped before the new
            // icon is installed and recorded.
            remove();
            install();
        }
    }
}
