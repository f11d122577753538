/*
 * Shows the rocket, smoke and fire animation and reports its end through BoostListener. The
 * rocket's travel depends on the root layout's height, known only after layout, so start and the
 * first global layout each hold half of the launch. start moves state from 0 to 2 and tries
 * runAnimation, which returns until attached is set. onWindowAttached sets attached and runs the
 * animation if state is still 2. Whichever comes second launches it.
 */
package com.ucweb.master.memboost.onetapboost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ucweb.ui.flux.animation.AnimatorSet;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

import mobi.uclean.R;

public class OneTapBoostView extends FrameLayout {

	private static final String TAG = OneTapBoostView.class.getSimpleName();

	private Context context;
	BoostListener listener;

	/**
	 * Moves 0 to 2 in start, 2 to 1 in runAnimation, and 1 back to 0 when the animation ends.
	 */
	int state = 0; // 0 idle, 1 running, 2 waiting for layout

	private View rootLayout;
	ImageView smokeView;
	private ImageView fireView;
	LinearLayout rocketLayout;

	private AnimatorSet animator;

	Runnable finishCallback = new Runnable() {
		@Override
		public final void run() {
			if (listener != null) {
				listener.onBoostFinished();
			}
		}
	};

	public OneTapBoostView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.clear_activity, this);

		rootLayout = findViewById(R.id.root_layout);

		smokeView = (ImageView) findViewById(R.id.smoke_imageview);
		fireView = (ImageView) findViewById(R.id.fire_imageview);
		
		rocketLayout = (LinearLayout) findViewById(R.id.rocket_layout);
		
		// Hidden until runAnimation begins, so nothing shows before the layout is measured.
		ViewPropertyProxy.setVisibility(rootLayout, View.INVISIBLE);
		rocketLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				onWindowAttached();
				// Removed after the first layout so that later layouts do not run onWindowAttached
				// again.
				rocketLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	public final void start() {
		// Only an idle view starts, so a repeated start while running or waiting has no effect.
		switch (state) {
			case 0:
				state = 2;
				runAnimation();
			default:
				break;
		}
	}

	private boolean attached = false;

	private void runAnimation() {
		// Returning leaves state at 2, so onWindowAttached will launch the animation later.
		if (!attached) {
			return;
		}

		state = 1;
		
		ViewPropertyProxy.setVisibility(rootLayout, View.VISIBLE);

		// Built once and reused; the rocket moves from 0 to minus the root height, so a height of
		// 1920 gives -1920.
		if (this.animator == null) {
			this.animator = AnimatorSet.of(new Transition[] {
					TransitionSet.createWithType(2, new Object[] {rocketLayout})
							.setStartTarget(0)
							.setEndTarget(-rootLayout.getHeight())
							.applyInterpolator(Easings.easeInPower(1.0f)).setEndDelay(2),
					TransitionSet.createWithType(12, new Object[] {smokeView})
							.setRepeatCount(100)
							.setLoopDelay(200)
							.setStartTarget(0.0f)
							.setEndTarget(1.0f)
							.applyInterpolator(Easings.easeInPower(2.5f)),
					TransitionSet.createWithType(6, new Object[] {fireView})
							.setRepeatCount(600)
							.setLoopDelay(800)
							.setStartTarget(1.0f)
							.setEndTarget(1.2f), 
					TransitionSet.createWithType(12, new Object[] {smokeView})
							.setRepeatCount(600)
							.setLoopDelay(800)
							.setStartTarget(1.0f)
							.setEndTarget(0.0f)
							.applyInterpolator(Easings.easeInPower(1.0f))
							.addSetListener(new TransitionListener() {
								@Override
								public final void onEnd(Transition transition, boolean isReversed) {
									ViewPropertyProxy.setVisibility(smokeView, View.GONE);
								}
							})}).setRepeatCount(2000)
					.setListener(new TransitionListener() {
						@Override
						public final void onEnd(Transition transition, boolean isReversed) {
							ViewPropertyProxy.setVisibility(rocketLayout, View.GONE);
							// The state check makes the listener callback fire once per run;
							// posting it runs onBoostFinished after this animation callback
							// returns.
							switch (state) {
								case 1:
									state = 0;
									post(finishCallback);
								default:
									break;
							}
						}
					});
		}

		animator.reverseChildren();
	}

	protected final void onWindowAttached() {
		super.onAttachedToWindow();
		attached = true;
		String message = "onAttach: height: " + rootLayout.getHeight();
		// Launches only if start was already called before layout.
		switch (state) {
			case 2:
				runAnimation();
			default:
				break;
		}
	}

	public void setListener(BoostListener listener) {
		this.listener = listener;
	}
}
