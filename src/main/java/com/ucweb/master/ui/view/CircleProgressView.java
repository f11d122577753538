/*
 * Draws a square ring progress indicator: a filled base disc, a background ring and a progress arc
 * that starts at the top and sweeps clockwise. setProgress takes 0 to 10000, turns the value into
 * a whole-degree sweep angle and redraws only when the value changes. The progress stroke width
 * sets arcInset, which keeps the ring and the arc inside the view bounds.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ucweb.ui.util.DensityUtil;

public class CircleProgressView extends View {

    // Fields ------------------------------------------------------------------+

    private int sweepAngle;
    /**
     * Half the progress stroke width, so a stroke centered on the circle ends exactly at the view
     * edge.
     */
    private int arcInset;
    private int progress;

    // Fields ------------------------------------------------------------------+

    RectF arcBounds = new RectF();

    private Paint groundingPaint;
    private Paint backgroundPaint;
    private Paint progressPaint;

    // Constructor ------------------------------------------------------------------+

    public CircleProgressView(Context context) {
        super(context);
        groundingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        groundingPaint.setStyle(Paint.Style.FILL);
        groundingPaint.setColor(Color.TRANSPARENT);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.LTGRAY);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.LTGRAY);

        backgroundPaint.setStrokeWidth(DensityUtil.dpToPx(10));
        int progressWidth = DensityUtil.dpToPx(20);
        arcInset = progressWidth / 2;
        progressPaint.setStrokeWidth(progressWidth);
    }

    // Public Methods ------------------------------------------------------------------+

    /**
     * 设置底色颜色
     */
    public void setGroundingColor(int color) {
        this.groundingPaint.setColor(color);
    }

    /**
     * 设置背景环形粗细 默认为10DP
     */
    public void setBackgroundRadiusWidth(int width) {
        if (width > 0) {
            this.backgroundPaint.setStrokeWidth(width);
        }
    }

    /**
     * 设置背景环形颜色
     */
    public void setBackgroundRadiusColor(int color) {
        this.backgroundPaint.setColor(color);
    }

    /**
     * 设置进度环形粗细 默认为20DP
     */
    public void setProgressRadiusWidth(int width) {
        if (width > 0) {
            this.progressPaint.setStrokeWidth(width);
            arcInset = width / 2;

        }
    }

    /**
     * 设置进度环形颜色
     */
    public void setProgressColor(int color) {
        this.progressPaint.setColor(color);
    }

    /**
     * 设置进度内容
     *
     * @param progress 0 - 10000
     */
    public void setProgress(int progress) {
        // Out-of-range values are ignored and leave the last progress in place. For example, 2500
        // gives (int)(2500 * 360f / 10000) = 90 degrees, a quarter ring.
        if (0 <= progress && 10000 >= progress) {
            if (progress != this.progress) {
                this.progress = progress;
                sweepAngle = (int) (progress * 360.0f / 10000);
                invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides take the smaller of the two given sizes, so the view is square and onDraw can
        // work from the width alone.
        int dia = Math.min(w, h);
        setMeasuredDimension(dia, dia);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // With a width of 200 and arcInset 10, the radius is 90 and the center is 100. The disc,
        // the ring and the arc bounds (10 to 190) therefore share one center line.
        int radius = getWidth() / 2 - arcInset;
        int center = getWidth() / 2 - arcInset + arcInset;

        // 绘制底色
        canvas.drawCircle(center, center, radius, groundingPaint);
        // 绘制背景环形
        canvas.drawCircle(center, center, radius, backgroundPaint);

        // 绘制进度环形
        arcBounds.set(arcInset, arcInset, getWidth() - arcInset, getWidth() - arcInset);
        // The start angle of -90 puts the start at the top of the circle, and false draws an open
        // arc with no lines to the center.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
        canvas.restore();
    }

}
