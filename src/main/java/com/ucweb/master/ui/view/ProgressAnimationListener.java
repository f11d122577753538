/*
 * Follows a progress animation's start and end on a CustomProgressView. On start it marks the
 * animation as running and turns off the drawing cache. On end it copies the final progress and
 * sweep into the displayed fields and turns caching back on.
 */
package com.ucweb.master.ui.view;

import android.view.animation.Animation;

final class ProgressAnimationListener
    implements Animation.AnimationListener
{
    private CustomProgressView targetView;
    final CustomProgressView progressView;

    public ProgressAnimationListener(CustomProgressView customprogressview, CustomProgressView custompressview)
    {
        super();
        progressView = customprogressview;
        targetView = custompressview;
    }

    public final void onAnimationEnd(Animation animation)
    {
        progressView.animationStarted = false;
        progressView.displayPercent = progressView.progress;
        // After the end, the displayed percent and sweep equal the target progress and sweep,
        // whatever the last frame computed.
        progressView.currentSweep = progressView.sweepAngle;
        targetView.setDrawingCacheEnabled(true);
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
        progressView.animationStarted = true;
        targetView.setDrawingCacheEnabled(false);
    }
}
