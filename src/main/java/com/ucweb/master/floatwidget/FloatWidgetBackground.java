package com.ucweb.master.floatwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/*
 * Round background of the float widget panel.
 */
final class FloatWidgetBackground extends View {
    final FloatWidgetPanel owner;
	private Paint paint = new Paint();

    FloatWidgetBackground(FloatWidgetPanel owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Center and radius of the circle
        int width   = getWidth ()/2;
        int height  = getHeight()/2;
        // The smaller half-size keeps the circle inside the view.
        int rOuter = (width > height) ? height : width;

        // Setup the paint
        paint.setAntiAlias(true);

        // Draw a filled circle
        paint.setColor(0xff07b1e5);
        canvas.drawCircle(width, height, rOuter, paint);
    }
}
