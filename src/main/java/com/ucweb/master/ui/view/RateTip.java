/*
 * A tip view inflated from a layout, whose hand image can be set to pulse upward in an endless
 * loop.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.uclean.R;

public class RateTip extends FrameLayout {

	private ImageView handView;

	public RateTip(Context context) {
		super(context);
		init();
	}

	public RateTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RateTip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with this view as root attaches the layout's children here, so findViewById
		// finds the hand among them.
		inflate(getContext(), R.layout.rate_tip, this);
		handView = (ImageView) findViewById(R.id.rate_tip_hand);
	}
	
	public final void startHandAnimation() {
		// Each call builds a new set, and startAnimation replaces whatever ran on the hand before.
		// For a hand 100px tall, each 1000ms cycle moves it up 40px (-0.4 of its own height) while
		// it fades to 70% opacity, then restarts from the first frame, with no end.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.7f);
		alphaAnimation.setRepeatCount(-1);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		alphaAnimation.setDuration(1000);
		animationSet.addAnimation(alphaAnimation);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-0.4f);
		translateAnimation.setDuration(1000);
		translateAnimation.setRepeatCount(-1);
		translateAnimation.setRepeatMode(Animation.RESTART);
		
		animationSet.addAnimation(translateAnimation);
		handView.startAnimation(animationSet);
	}
}
