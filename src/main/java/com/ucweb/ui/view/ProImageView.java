/*
 * Every setImage variant leads to setImage, which replaces the drawable and reapplies the stored
 * tint, so a tint set once carries over to later images. A vector drawable takes the tint through
 * its own setter; any other drawable gets the view's image tint list.
 */
package com.ucweb.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ucweb.ui.flux.util.compat.ImageViewCompat;
import com.ucweb.ui.vector.VectorDrawable;

/**
 * Image view of the toolkit: shows a drawable (themed vectors included), with an optional tint
 * and inner padding.
 */
public class ProImageView extends ImageViewCompat {
    /**
     * The last tint given; while it is null, applyTint changes nothing.
     */
    private ColorStateList tint;

    public ProImageView(Context context) {
        super(context);
    }

    public ProImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Drawable drawable) {
        // The tint is applied after the swap, so it reaches the new drawable.
        setImageDrawable(drawable);
        applyTint();
    }

    public void setDrawable(Drawable drawable) {
        setImage(drawable);
    }

    public void setIcon(Drawable drawable) {
        setImage(drawable);
    }

    public void setImageSource(Drawable drawable) {
        setImage(drawable);
    }

    public Drawable getImage() {
        return getDrawable();
    }

    /** Tints the image, now and after each later setImage; null leaves the image's own colours. */
    public void setTint(ColorStateList tint) {
        this.tint = tint;
        applyTint();
    }

    private void applyTint() {
        final Drawable drawable = getDrawable();
        if (tint != null && drawable instanceof VectorDrawable) {
            // VectorDrawable keeps its own tint, apart from Drawable's.
            ((VectorDrawable) drawable).setTintColor(tint);
        } else if (tint != null) {
            setImageTintList(tint);
        }
    }

    /** The same padding on every side, in pixels. */
    public void setImagePadding(float padding) {
        // Rounded to whole pixels: 2.5 gives 3.
        final int p = Math.round(padding);
        setPadding(p, p, p, p);
    }

    /** Icons keep their own size, shrunk only when larger than the view, and stay centred. */
    public void setIconMode() {
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void applyStyle() {
        setIconMode();
    }
}
