/*
 * Turns a drawable into PNG bytes by one of two paths. A BitmapDrawable with a bitmap is
 * compressed as it is. Any other drawable is first drawn into a new ARGB_8888 bitmap at its
 * intrinsic size.
 */
package com.ucweb.master.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Icons stored in the app databases: a drawable as PNG bytes, read back with
 * BitmapUtils.decodeBytes.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** PNG bytes of the drawable, or null for a null or empty drawable. */
    public static byte[] fromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        // The drawable's own bitmap is used directly, with no new bitmap drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Drawables without an intrinsic size, which report −1, cannot be drawn at a fixed
            // size and give null.
            if (width <= 0 || height <= 0) {
                return null;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // This changes the passed drawable's bounds to its intrinsic size.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 has no effect on the output.
        bitmap.compress(CompressFormat.PNG, 0, out);
        return out.toByteArray();
    }
}
