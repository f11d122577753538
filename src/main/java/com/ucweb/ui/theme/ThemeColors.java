/*
 * Holds the current theme and two caches that last only as long as it: colour lists by key, and
 * bitmaps. setTheme must run before any lookup, since every lookup reads the theme. Icons are
 * found by joining the theme's folder and the id; vectors are decoded again on each call, and
 * bitmaps go through DrawableCache.
 */
package com.ucweb.ui.theme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.ucweb.ui.image.DrawableCache;
import com.ucweb.ui.vector.VectorDecoder;

/**
 * The installed theme's resources by id: icons are assets named by their id under the theme's
 * path (vectors, or bitmaps where a size is asked for), colour lists come from the theme.
 */
public final class ThemeColors {
    private ThemeBase theme;
    private final SparseArray<ColorStateList> colors = new SparseArray<ColorStateList>();
    private final DrawableCache bitmaps = new DrawableCache();

    public ThemeColors() {
    }

    public void setTheme(ThemeBase theme) {
        // Passing the same instance again does nothing, so the caches survive. A different theme
        // empties both caches before its colours are set up.
        if (this.theme != theme) {
            this.theme = theme;
            colors.clear();
            bitmaps.clear();
            theme.initColors();
        }
    }

    public void apply(ThemeBase theme) {
        setTheme(theme);
    }

    public void applyTheme(ThemeBase theme) {
        setTheme(theme);
    }

    private String getPath(int id) {
        // The id becomes the file name: id 7 gives the theme's folder followed by "/7".
        return theme.getThemePath() + "/" + id;
    }

    /** The vector icon with this id, a new drawable on each call, or null when it is missing. */
    public Drawable getDrawable(int id) {
        return VectorDecoder.decode(getPath(id));
    }

    public Drawable getValue(int id) {
        return getDrawable(id);
    }

    public Drawable getResource(int id) {
        return getDrawable(id);
    }

    public Drawable getIcon(int id) {
        return getDrawable(id);
    }

    public Drawable resolve(int id) {
        return getDrawable(id);
    }

    /** The bitmap image with this id at the given size in pixels; -1 keeps the natural size. */
    public Drawable createBackgroundDrawable(int id, int width, int height) {
        return bitmaps.getDrawable(getPath(id), width, height);
    }

    public Drawable getScaledDrawable(int id, int width, int height) {
        return createBackgroundDrawable(id, width, height);
    }

    /** The theme's colour list for this key, or null when it has none. */
    public ColorStateList getColor(int key) {
        // Only non-null lists are cached, so a key the theme lacks is asked for again on every
        // call.
        ColorStateList list = colors.get(key);
        if (list == null) {
            list = theme.createColorStateList(key);
            if (list != null) {
                colors.put(key, list);
            }
        }
        return list;
    }

    public int getPrimaryColor() {
        return theme.textColor;
    }
}
