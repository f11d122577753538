/*
 * Holds fill and stroke settings, and in draw calls the subclass's drawShape once per visible
 * pass: first the fill over the full bounds, then the stroke on a rect inset by half its width. A
 * ColorStateList, when set, replaces the fill colour on each state change, and setColor drops it.
 * The drawable's alpha multiplies into each colour's own alpha instead of replacing it.
 */
package com.ucweb.ui.drawable.shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A shape filled with a colour (or a colour per state) and optionally stroked, sized to its
 * bounds. Subclasses only draw the outline.
 */
public abstract class ShapeDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ColorStateList fillColors;
    /**
     * Starts at 0, which is fully transparent, so nothing is filled until a colour is set.
     */
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public ShapeDrawable setColor(int color) {
        // Dropping the list stops onStateChange from overwriting the plain colour.
        fillColors = null;
        fillColor = color;
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setFillColor(ColorStateList colors) {
        fillColors = colors;
        // Takes the colour for the current state at once, so the right fill shows before any state
        // change.
        fillColor = colors.getColorForState(getState(), colors.getDefaultColor());
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setStrokeColor(int color) {
        strokeColor = color;
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setStrokeWidth(float width) {
        strokeWidth = width;
        invalidateSelf();
        return this;
    }

    /** Draws the shape inside the rect with the paint as set up for fill or stroke. */
    protected abstract void drawShape(Canvas canvas, RectF rect, Paint paint);

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        paint.setColorFilter(colorFilter);
        if (Color.alpha(fillColor) != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            // The two alphas multiply: a fill alpha of 128 and a drawable alpha of 128 give 128 *
            // 128 / 255 = 64.
            paint.setAlpha(Color.alpha(fillColor) * alpha / 255);
            drawShape(canvas, rect, paint);
        }
        if (strokeWidth > 0 && Color.alpha(strokeColor) != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            paint.setAlpha(Color.alpha(strokeColor) * alpha / 255);
            // A stroke is centred on the outline, so insetting by half its width keeps it inside
            // the bounds: width 4 on 0..100 gives 2..98. The fill is already drawn, so only the
            // stroke uses the smaller rect.
            rect.inset(strokeWidth / 2, strokeWidth / 2);
            drawShape(canvas, rect, paint);
        }
    }

    @Override
    public boolean isStateful() {
        return fillColors != null && fillColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (fillColors != null) {
            final int color = fillColors.getColorForState(state, fillColors.getDefaultColor());
            // Returns true only when the colour actually changed, so the host redraws only then.
            if (color != fillColor) {
                fillColor = color;
                invalidateSelf();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, because fill, stroke and alpha can each leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
