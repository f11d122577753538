package com.ucweb.master.floatwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

/*
  Circle view of float widget.
 */
final class CircleView extends View {
    final FloatWidgetCircle owner;
	private Paint paint = new Paint();

    /** RAM Percent info */
    private int percent;

    /** The ring is drawn only while this flag is true */
    private boolean active;

    public CircleView(FloatWidgetCircle owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Center and radius of the circle
        int width   = getWidth ()/2;
        int height  = getHeight()/2;
        // The smaller half-size keeps the circle inside the view; a 60×64 view gives radius 30.
        int rOuter = (width > height) ? height : width;

        // Figure out the width of circle-border
        int strokeWidth = DensityUtil.scale(getWidth(), 0.055f);

        // Figure out the internal RectF
        if (ringBounds == null) {
            // Built once from the width at the first draw and then reused, so a later size change
            // does not move the arc. The bounds are square even if the height differs.
            int w = getWidth();
            float padding = DensityUtil.insetFor(w);
            ringBounds = new RectF(0, 0, w, w);
            ringBounds.inset(padding, padding);
        }

        // Setup the paint
        paint.setAntiAlias(true);
        Resources resources = getResources();

        // Draw the background
        paint.setColor(0x6f000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width, height, rOuter, paint);

        // Draw a ring on the element if the element is currently active
        if (active) {

            int color = resources.getColor( percent >= 85 ?
                    R.color.float_widget_circle_urgent
                    :
                    R.color.white
            );
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
            // 270° is 12 o'clock on Canvas, and the sweep runs clockwise; 75% gives a 270° sweep.
            canvas.drawArc(ringBounds, 270, 360.0f * percent / 100.0f, false, paint);
        }
    }

    /** If this field is true, the ring shows the RAM usage on the circle. */
    public final void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            invalidate();
        }
    }

    /** The percent of RAM usage. */
    public final void setPercent(int percent) {
        if (this.percent != percent) {
            // Values of 100 or more are stored as 99, so the arc never closes into a full ring.
            this.percent = (percent >= 100) ? 99 : percent;
            invalidate();
        }
    }

    /** The bounds of the ring */
    private RectF ringBounds;

}
