/*
 * Adds corner radii to ShapeDrawable: with none set it draws a plain rect, otherwise it draws a
 * rounded path built from the stored radii on every draw.
 */
package com.ucweb.ui.drawable.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A rectangle, optionally with rounded corners. Setters return this for chaining.
 */
public class RectDrawable extends ShapeDrawable {
    /**
     * Reused across draws, so drawing allocates no new Path.
     */
    private final Path path = new Path();
    private float[] radii;

    @Override
    public RectDrawable setColor(int color) {
        super.setColor(color);
        return this;
    }

    /** Eight radii: x and y of the top-left, top-right, bottom-right and bottom-left corners. */
    public RectDrawable setCornerRadii(float... radii) {
        // Cloned, so later writes to the caller's array don't move the corners; Path.addRoundRect
        // reads the first eight values.
        this.radii = radii.clone();
        invalidateSelf();
        return this;
    }

    /** The same x and y radius on every corner. */
    public RectDrawable setRadius(float rx, float ry) {
        return setCornerRadii(rx, ry, rx, ry, rx, ry, rx, ry);
    }

    public RectDrawable setCornerRadius(float rx, float ry) {
        return setRadius(rx, ry);
    }

    public RectDrawable setCorners(float rx, float ry) {
        return setRadius(rx, ry);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        if (radii == null) {
            canvas.drawRect(rect, paint);
        } else {
            // Reset on every call, because draw calls drawShape twice, the second time with a rect
            // inset for the stroke.
            path.reset();
            path.addRoundRect(rect, radii, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }
}
