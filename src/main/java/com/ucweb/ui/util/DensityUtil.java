/*
 * Reads the system display metrics on every call, so results follow the device's density and font
 * scale. The int versions round; the float versions do not.
 */
package com.ucweb.ui.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts density-independent sizes to pixels with the display's metrics, and scales pixel sizes
 * proportionally.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** dp to pixels, unrounded. */
    public static float dpToPxExact(float dp) {
        // At density 2.0, 1.5 dp gives 3.0 pixels.
        return dp * metrics().density;
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 1.3 dp at density 1.5 gives 1.95, so 2.
        return Math.round(dpToPxExact(dp));
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }

    public static int scale(float dp) {
        return dpToPx(dp);
    }

    /** sp to pixels, with the user's font scale. */
    public static float spToPx(float sp) {
        return sp * metrics().scaledDensity;
    }

    /** Stroke width of a line that is the given number of dp thick. */
    public static float bold(float dp) {
        return dpToPxExact(dp);
    }

    /** A pixel size scaled by a factor, rounded: scale(200, 0.3f) gives 60. */
    public static int scale(int px, float factor) {
        return Math.round(px * factor);
    }

    /** Inset of a ring's bounds in a view this wide, so its stroke scale(width, 0.055f) fits. */
    public static float insetFor(int width) {
        // A stroke is centred on its outline, so the inset is half its width: width 200 gives a
        // stroke of 11 and an inset of 5.5.
        return scale(width, 0.055f) / 2f;
    }
}
