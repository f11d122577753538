/*
 * Draws a ring progress indicator: a white arc grows clockwise from the top over a light-gray
 * ring, and the shown percentage can be mirrored into an optional TextView. setProgress takes 0 to
 * 100 and raises anything below 3 to 3. It then either starts a ProgressAnimation toward the
 * target angle or jumps straight there. onDraw reads the sweep and the percent from the attached
 * animation when there is one, and from currentSweep and displayPercent otherwise.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

public class CustomProgressView extends View {

    // Fields ------------------------------------------------------------------+

    int progress; // 记录进度
    float sweepAngle = 90; // 进度条扫过的角度
    private Paint bgPaint;
    private Paint progressPaint;
    /**
     * Half the progress stroke width, set together with it, so the arc's stroke stays inside the
     * view.
     */
    private int strokeInset = 0;
    ProgressAnimation progressAnimation;
    int displayPercent = 0;
    float currentSweep = 0f; // 当前进度在环形上的位置
    boolean animationStarted = false;
    private TextView percentView;

    // Constructor ------------------------------------------------------------------+

    public CustomProgressView(Context context) {
        super(context);
        initPaints();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(Color.LTGRAY);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
    }

    // Public Methods ------------------------------------------------------------------+

    /**
     * 设置背景环形粗细 默认为0DP
     */
    public void setBgStrokeWidth(int width) {
        bgPaint.setStrokeWidth(width);

    }

    /**
     * 设置进度环形粗细 默认为0DP
     */
    public void setPrecentStrokeWidth(int width) {
        progressPaint.setStrokeWidth(width);
        strokeInset = width / 2;
    }

    /**
     * 设置进度值
     *
     * @param progress 0 - 100
     */
    public void setProgress(int progress, boolean hasAnimation) {
        this.progress = progress;

        if (this.progress < 3) {
            this.progress = 3; // 进度最小为 3
        }

        // Integer math: 50 gives 50 * 360 / 100 = 180 degrees, and the minimum of 3 gives 1080 /
        // 100 = 10.
        this.sweepAngle = this.progress * 360 / 100;

        if (hasAnimation) {
            // 动画总时长
            int animationTime = this.progress * 45;

            // At 45 per percent, 30 gives 1350 and is kept, while 50 gives 2250 and is cut to
            // 1800.
            if (animationTime > 1800) {
                animationTime = 1800;
            }

            progressAnimation = new ProgressAnimation(this, CustomProgressView.this, sweepAngle, animationTime);
            progressAnimation.reset();
            progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            super.startAnimation(progressAnimation);

            progressAnimation.setAnimationListener(new ProgressAnimationListener(CustomProgressView.this, this));
        } else {
            // The no-animation path sets currentSweep and displayPercent, which onDraw then reads.
            currentSweep = sweepAngle;
            displayPercent = this.progress;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    public void setPercentView(TextView v) {
        this.percentView = v;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int padding = 0;
        // Both center coordinates come from the height, which is used for both axes. With a height
        // of 100 and strokeInset 5, the ring has radius 45 around (50, 50) and the arc box runs
        // from 5 to 95.
        int cx = getHeight() / 2 - padding;
        int cy = getHeight() / 2 - padding;
        canvas.drawCircle(cx, cy, cx - strokeInset, bgPaint);

        // 画百分比
        RectF arc = new RectF();
        arc.set(strokeInset, strokeInset, cx * 2 - strokeInset, cy * 2 - strokeInset);

        // While an animation is attached, the arc follows progressAnimation's current value;
        // otherwise it uses the last currentSweep set.
        float sweep = getAnimation() != null ? progressAnimation.getCurrentValue() : currentSweep;
        canvas.drawArc(arc, -90, sweep, false, progressPaint);

        canvas.restore();

        // 动画移动完毕，进度值的获取规则
        if (percentView != null) {
            // The percent text follows the same rule: the animation's offset while it runs, and
            // displayPercent after a set without animation.
            percentView.setText(String.valueOf(getAnimation() != null ? progressAnimation.getOffset() : displayPercent));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animationStarted) {
            progressAnimation.cancel();
        }
    }
}
