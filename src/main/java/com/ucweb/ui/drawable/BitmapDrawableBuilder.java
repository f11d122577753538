/*
 * Keeps a bitmap until build(), which makes a new BitmapDrawable on every call; passing the app's
 * resources makes the drawable target the display's density.
 */
package com.ucweb.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ucweb.base.AppContext;

/**
 * Wraps a decoded bitmap in a BitmapDrawable for the app's resources.
 */
public final class BitmapDrawableBuilder {
    private final Bitmap bitmap;

    public BitmapDrawableBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Drawable build() {
        return new BitmapDrawable(AppContext.getResources(), bitmap);
    }
}
