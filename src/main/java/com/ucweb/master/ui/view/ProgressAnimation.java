/*
 * An Animation that computes an eased progress value and an integer offset on each frame, then
 * asks a CustomProgressView to redraw. It reads progress from one view and invalidates another,
 * and the drawing code reads the current value and offset through the getters.
 */
package com.ucweb.master.ui.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ProgressAnimation extends Animation
{

    private float startValue;
    private float endValue;
    private float currentValue;
    private int offset;
    private CustomProgressView targetView;
    final CustomProgressView progressView;

    public ProgressAnimation(CustomProgressView customprogressview, CustomProgressView custompressview, float f, long l)
    {
        super();
        startValue = 0.0F;
        endValue = 0.0F;
        currentValue = 0.0F;
        progressView = customprogressview;
        targetView = custompressview;
        currentValue = 0.0F;
        startValue = 0.0F;
        endValue = f;
        setDuration(l);
    }

    public final float getCurrentValue()
    {
        return currentValue;
    }

    public final int getOffset()
    {
        return offset;
    }

    // Sine-shaped easing, scaled so the curve reaches the end value at the end of the animation.
    protected final void applyTransformation(float f, Transformation transformation)
    {
        // At f = 0 this gives startValue, and at f = 1 it gives exactly endValue, because the sine
        // is divided by its own value at the full angle. That angle is past a quarter turn, so the
        // value rises above endValue before settling back to it.
        currentValue = (float)((double)(float)(1.0D / Math.sin(1.919862151145935D)) * Math.sin((double)(1.919862F * f))) * (endValue - startValue) + startValue;
        // The offset grows linearly with time and is truncated: progress 80 at f = 0.5 gives 40.
        offset = (int)((float)progressView.progress * f);
        targetView.invalidate();
    }

    public final void initialize(int i, int j, int k, int l)
    {
        super.initialize(i, j, k, l);
    }

    public final void setAnimationListener(AnimationListener animationlistener)
    {
        super.setAnimationListener(animationlistener);
    }
}
