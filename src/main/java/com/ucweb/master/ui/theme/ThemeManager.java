/*
 * Holds one ThemeColors instance, fetched from InstanceCache when the class loads, and returns it
 * from getTheme.
 */
package com.ucweb.master.ui.theme;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.ui.theme.ThemeColors;

public final class ThemeManager {

    public static ThemeColors getTheme() { return theme; }

    private static final ThemeColors theme;

    static {
        theme = InstanceCache.getInstance(ThemeColors.class);
    }
}
