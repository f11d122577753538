/*
 * Supplies only the outline; ShapeDrawable calls it once per visible pass with the paint already
 * set for fill or stroke.
 */
package com.ucweb.ui.drawable.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A circle centred in the bounds, as large as the shorter side allows.
 */
public class CircleDrawable extends ShapeDrawable {

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        // The radius is half the shorter side, so bounds of 100 by 60 give radius 30 at (50, 30).
        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, paint);
    }
}
