/*
 * Draws a wedge with Canvas.drawArc; subclasses can change the protected angles, and the defaults
 * draw the whole oval.
 */
package com.ucweb.ui.drawable.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A pie sector of the oval inscribed in the bounds, from 12 o'clock clockwise over sweepAngle
 * degrees.
 */
public class SectorDrawable extends ShapeDrawable {
    protected float startAngle = -90;
    protected float sweepAngle = 360;

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        // useCenter true joins both arc ends to the centre, which gives a pie slice instead of a
        // bare arc.
        canvas.drawArc(rect, startAngle, sweepAngle, true, paint);
    }
}
