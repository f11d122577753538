/*
 * Stores the decoded pieces and builds a new NinePatchDrawable on each build() call, choosing the
 * density it is drawn for from the bitmap's own density.
 */
package com.ucweb.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.ucweb.base.AppContext;

/**
 * Wraps a decoded nine-patch bitmap and its chunk in a NinePatchDrawable with the given padding.
 * The bitmap carries no density, so it is drawn at its decoded pixel size; the padding arrives
 * already scaled by densityScale (the screen's density relative to xhdpi).
 */
public final class NinePatchDrawableBuilder {
    private final Bitmap bitmap;
    private final byte[] chunk;
    private final Rect padding;
    private final float densityScale;

    public NinePatchDrawableBuilder(Bitmap bitmap, byte[] chunk, Rect padding, float densityScale) {
        this.bitmap = bitmap;
        this.chunk = chunk;
        // Copied, because callers pass a shared scratch rect.
        this.padding = new Rect(padding);
        this.densityScale = densityScale;
    }

    public Drawable build() {
        final NinePatchDrawable drawable =
                new NinePatchDrawable(AppContext.getResources(), bitmap, chunk, padding, null);
        // A bitmap with DENSITY_NONE targets the screen's dpi, so it keeps its decoded pixel size.
        // Any other density is scaled, so 320 with densityScale 1.5 gives round(480.0) = 480.
        drawable.setTargetDensity(bitmap.getDensity() == Bitmap.DENSITY_NONE
                ? AppContext.getResources().getDisplayMetrics().densityDpi
                : Math.round(bitmap.getDensity() * densityScale));
        return drawable;
    }
}
