/*
 * Provides the default theme as one shared instance, made through a private constructor: a fixed
 * text color, color state lists for four keys, and the asset path "theme/default" joined with the
 * platform file separator.
 */
package com.ucweb.master.ui.theme;

import android.content.res.ColorStateList;

import com.ucweb.ui.theme.ThemeBase;

import java.io.File;

public final class DefaultTheme extends ThemeBase {

    public static final DefaultTheme INSTANCE = new DefaultTheme();

    @Override
    protected final boolean initColors() {
        textColor = 0xff3a5795;
        return true;
    }

    @Override
    protected final ColorStateList createColorStateList(int key) {
        // Each list pairs a pressed color with a fallback; the pressed entry must come first
        // because a ColorStateList uses the first state set that matches, and the empty set
        // matches every state. Unknown keys return null.
        switch(key) {
            case -1852154718:
                return buildColorStateList(new int[]{0xff29b6f6, 0xffa0a0a0},
                        new int[][]{{android.R.attr.state_pressed}, emptyStates});
            case 949369255:
                return buildColorStateList(new int[]{0xffffffff, 0xff1998d6},
                        new int[][]{{android.R.attr.state_pressed}, emptyStates});
            case 1125845293:
                return buildColorStateList(new int[]{0xff29b6f6, 0xffbdbdbd},
                        new int[][]{{android.R.attr.state_pressed}, emptyStates});
            case 1532164936:
                return buildColorStateList(new int[]{0xffbdbdbd, 0xffffffff},
                        new int[][]{{android.R.attr.state_pressed}, emptyStates});
            default:
                return null;
        }
    }

    private DefaultTheme() {}

    @Override
    public final String getThemePath() { return "theme" + File.separator + "default"; }
}
