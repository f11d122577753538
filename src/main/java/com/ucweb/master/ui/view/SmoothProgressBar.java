/*
 * A bar image driven by a transition set: applyFraction hands a fraction to that set's
 * setDurationScale2. The first positive setProgress of a run seeds the fraction from progress/max
 * and creates a value animator, whose updates keep raising the fraction up to a cap of 0.95. The
 * set is created once, at a size change before any run starts. Its end handler clears the run so
 * another can begin, and it also resets max to 0, so setMax must come before each run's first
 * positive setProgress.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.animation.ValueAnimator;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

public class SmoothProgressBar extends FrameLayout{
	
    int max;
	int progress;
    private ImageView barView;
    private int width;
    float fraction = 0.0F;
    private TransitionSet animator;
    Callback progressListener;
	boolean started = false;
	private ValueAnimator progressAnimator;
	long lastFrameTime;
    
    public SmoothProgressBar(Context context) {
        super(context);
        this.barView = new ImageView(context);
        LayoutParams barParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
        addView(this.barView, barParams);
        this.barView.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{1090519039, 1090519039}));
    }
    
    public void setProgressListener(Callback listener) {
        this.progressListener = listener;
    }
    
    /**
     * Every call stores progress, but only a positive value while no run is active starts one.
     * Later calls only change the rate chosen in onUpdate.
     */
    public void setProgress(int index) {
		this.progress = index;
        if (!this.started && this.progress > 0) {
        	ViewPropertyProxy.setVisibility(this, View.VISIBLE);
        	// The fraction is seeded from the real ratio, so progress 30 of max 100 gives 0.3. The
        	// division is in float, so a max of 0 gives infinity instead of throwing.
        	fraction = 1.0f * this.progress / this.max * 1.0f;
        	applyFraction();

			this.progressAnimator = 
        		ValueAnimator.ofDefault().setEndFrame(Integer.MAX_VALUE).setRepeatMode(0).setListenerTwo(new TransitionListener() {

					@Override
					public final void onStart(Transition value) {
						// Records the start time, so the first update measures its step from here.
						SmoothProgressBar.this.lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
					}

					@Override
					public final void onUpdate(Transition value) {
						long now = AnimationUtils.currentAnimationTimeMillis();
						float elapsedSeconds = (now - SmoothProgressBar.this.lastFrameTime) / 1000.0F;
						// The fraction creeps up at 0.1 per second once the bar is ahead of the
						// reported progress, and at 0.25 per second otherwise. For example, with
						// max 100, progress 40 and fraction 0.3, the bar is behind, so 0.2s adds
						// 0.05.
						float rate = (float)(elapsedSeconds  * (SmoothProgressBar.this.fraction * SmoothProgressBar.this.max > SmoothProgressBar.this.progress ? 0.1f : 0.25f));
						SmoothProgressBar.this.fraction += rate;
						// The cap means updates alone never pass 0.95. It also bounds an infinite
						// seed from a max of 0.
						SmoothProgressBar.this.fraction = Math.min(SmoothProgressBar.this.fraction, 0.95f);
						SmoothProgressBar.this.lastFrameTime = now;
						SmoothProgressBar.this.applyFraction();
					}
        			});
        	this.progressAnimator.setAutoCancel(false);
        	this.started = true;
        }
    }
    
    public void setMax(int max) {
        this.max = max;
    }
    
    final void applyFraction() {
		// Does nothing until onSizeChanged has created the set, so a fraction seeded earlier is
		// only applied by the call made there.
		if (this.animator != null) {
			this.animator.setDurationScale2(this.fraction);
		}
    }
    
    @Override
    protected void onSizeChanged(int newW, int newH, int oldW, int oldH) {
        super.onSizeChanged(newW, newH, oldW, oldH);
        this.width = newW;
        if (!this.started) {
            if (this.animator == null)
            {
                // Built only once, with the width at that moment, so later size changes keep the
                // old start target of minus that width.
                this.animator = TransitionSet.createWithType(1, new Object[] { this.barView }).applyInterpolator(Easings.easeInPower(1.0F)).setLoopDelay(1000).setStartTarget(Integer.valueOf(0 - this.width)).setEndTarget(Integer.valueOf(0)).addSetListener(new TransitionListener()
                {
                    @Override
                    public final void onEnd(Transition transition, boolean cancel)
                    {
                        // Clears all run state and applies fraction 0, so a later positive
                        // setProgress starts a new run.
                        SmoothProgressBar.this.started = false;
                        SmoothProgressBar.this.max = 0;
						SmoothProgressBar.this.progress = 0;
                        SmoothProgressBar.this.fraction = 0.0F;
						applyFraction();
                        if (SmoothProgressBar.this.progressListener != null) {
                            Callback listener = SmoothProgressBar.this.progressListener;
                        }
                    }
                });
            }
            applyFraction();
        }
    }

}
