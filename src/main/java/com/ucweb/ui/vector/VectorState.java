/*
 * Holds the decoded vector data shared between drawables: viewport size, draw commands,
 * coordinates, colors, optional per-color tint lists, prebuilt paths and the scale the paths are
 * currently transformed to. The copy constructor shares every array by reference, so drawables
 * from newDrawable see the same colors and paths; VectorDrawable.clone replaces colors, paths and
 * tint lists with copies.
 */
package com.ucweb.ui.vector;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

final class VectorState extends Drawable.ConstantState {
    final byte[] commands;
    final int viewportWidth;
    final int viewportHeight;

    final float[] coordinates;
    int[] colors;
    ColorStateList[] tintLists = null;
    Path[] paths;

    /**
     * Starts at 1 because decoded paths are in viewport units, and onBoundsChange divides by it to
     * find its transform ratio.
     */
    float scale = 1.f;

    public VectorState(
        final int vw, final int vh, final byte[] cs,
        final int[] cl, final float[] ps, final Path[] vs
    ) {
        viewportWidth = vw;
        viewportHeight = vh;
        commands = cs;
        coordinates = ps;
        colors = cl;
        paths = vs;
    }

    public VectorState(final VectorState s) {
        viewportWidth = s.viewportWidth;
        viewportHeight = s.viewportHeight;
        commands = s.commands;
        coordinates = s.coordinates;
        colors = s.colors;
        paths = s.paths;
        scale = s.scale;
        tintLists = s.tintLists;
    }

    @Override
    public final Drawable newDrawable() {
        return new VectorDrawable(new VectorState(this));
    }

    @Override
    public final Drawable newDrawable(final Resources resources) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getChangingConfigurations() {
        return 0;
    }
}
