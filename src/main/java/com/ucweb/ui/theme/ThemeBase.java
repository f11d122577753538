/*
 * Subclasses supply the colours, colour lists and asset path. ThemeColors calls initColors once
 * per install, calls createColorStateList for each key it has not cached, and reads textColor as
 * the primary colour.
 */
package com.ucweb.ui.theme;

import android.content.res.ColorStateList;

/**
 * A theme: its colours, the colour lists it builds by key, and the asset folder of its icons.
 * Installed through ThemeColors.setTheme.
 */
public abstract class ThemeBase {
    /** A state set that matches any state; put it last as the fallback. */
    protected static final int[] emptyStates = new int[0];

    /** The theme's primary colour, set by initColors. */
    protected int textColor;

    protected ThemeBase() {
    }

    /** Sets the theme's colours; returns true once they are set. */
    protected abstract boolean initColors();

    /** The colour list for a key, or null when the theme has none. */
    protected abstract ColorStateList createColorStateList(int key);

    protected final ColorStateList buildColorStateList(int[] colors, int[][] states) {
        // Takes the colours first and passes them to ColorStateList in its own order. Both arrays
        // match by index, and the first state set that matches wins.
        return new ColorStateList(states, colors);
    }

    /** The asset folder that holds this theme's icons. */
    public abstract String getThemePath();
}
