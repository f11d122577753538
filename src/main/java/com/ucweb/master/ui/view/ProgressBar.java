/*
 * Slides a coloured progress image across a background bar, with optional title and subtitle text
 * over its left side. A state field orders the calls. slideOut acts only in state 0: it hides the
 * image, sets showAnimator's targets from minus the view width to minus slideDistance, and moves
 * to state 1. finish acts only in state 1 and moves back to 0, and reset forces 0. The final
 * slide, run by slideIn on hideAnimator, targets minus slideDistance to 0, and its end calls the
 * listener's dismiss.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

/**
 * 进度条
 *
 */
public class ProgressBar extends FrameLayout{
    static final String TAG = ProgressBar.class.getSimpleName();
    
    private Context context;
    ImageView progressImage;
    /**
     * Set from onSizeChanged. It stays 0 until the first layout, so a slideOut before then uses a
     * start target of 0.
     */
    private int width;
    private int state = 0;
    private Dismissible progressListener;
    private TextView titleText;
    TextView subtitleText;
    private TransitionSet showAnimator;
    private TransitionSet hideAnimator;
    
    public ProgressBar(Context context) {
        super(context);
        this.context = context;
        this.progressImage = new ImageView(this.context);
        this.titleText = new TextView(this.context);
        this.subtitleText = new TextView(this.context);
        
        // Both sets act on progressImage. The 20000 here is only a default, and setDuration
        // replaces it.
        this.showAnimator = TransitionSet.createWithType(1, new Object[] { this.progressImage });
        this.showAnimator.setLoopDelay(20000);
        this.hideAnimator = TransitionSet.createWithType(1, new Object[] { this.progressImage });
        this.hideAnimator.setLoopDelay(100);
        
        LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        addView(this.progressImage, params);
        LayoutParams txtParams = new FrameLayout.LayoutParams(-2, -2);
        // 19 is Gravity.LEFT | Gravity.CENTER_VERTICAL, which pins the text row to the left
        // middle. Both texts start GONE (8) until setText shows them.
        txtParams.gravity = 19;
        this.titleText.setVisibility(8);
        this.subtitleText.setVisibility(8);
        LinearLayout txtContain = new LinearLayout(this.context);
        txtContain.setOrientation(0);
        txtContain.setPadding(DensityUtil.dpToPx(10.0F), 0, DensityUtil.dpToPx(20.0F), 0);
        txtContain.addView(this.titleText);
        txtContain.addView(this.subtitleText);
        addView(txtContain, txtParams);
        Resources res = getResources();
        setBackgroundColor(res.getColor(R.color.board_progress_bg));
        this.progressImage.setBackgroundColor(res.getColor(R.color.board_progress));
        
        styleText(this.titleText);
        styleText(this.subtitleText);
        
        this.showAnimator.addSetListener(new TransitionListener() {
            @Override
            public final void onStart(Transition transition) {
                ProgressBar.this.progressImage.setVisibility(0);
            }

            // Acts only when the set reports cancel. In that case the cancelled flag, set by
            // finish, chooses between notifying the listener at once and running slideIn.
            @Override
            public final void onEnd(Transition transition, boolean cancel) {
				String LOG = TAG;
				String Msg = "onFirst isCancel " + cancel;
				if(cancel) {
					if (ProgressBar.this.cancelled) 
						ProgressBar.this.notifyListener();
					 else 
						ProgressBar.this.slideIn();
				}
            }
        });
        
        this.hideAnimator.addSetListener(new TransitionListener() {
            @Override
            public final void onEnd(Transition transition, boolean cancel) {
				String LOG = TAG;
				// The subtitle is set GONE before the listener is told, so it is hidden once the
				// final slide ends.
				ProgressBar.this.subtitleText.setVisibility(8);
				ProgressBar.this.notifyListener();
            }
        });
    }
    
    public void setProgressListener(Dismissible listener) {
        this.progressListener = listener;
    }
    
    public void setDuration(int time) {
		this.showAnimator.setLoopDelay(time);
    }
    
    public final void reset() {
        this.state = 0;
        // Returns to state 0, so slideOut can run again even if finish never came, and calls
        // setRepeating on both sets.
        this.showAnimator.setRepeating();
        this.hideAnimator.setRepeating();
    }
    
    private void styleText(TextView textView) {
        Resources res = getResources();
        textView.setGravity(19);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.details_text_size));
        textView.setTextColor(res.getColor(R.color.white));
    }

    boolean cancelled = false;
	/**
	 * 30dp in pixels. At density 2 this is 60, so with a 720px width the slideOut targets run from
	 * -720 to -60 and the slideIn targets from -60 to 0.
	 */
	private int slideDistance = DensityUtil.dpToPx(30.0F);

    final void notifyListener() {
        if (this.progressListener != null) {
            // Only dismiss is called, and nothing happens when no listener is set.
            Dismissible listener = this.progressListener;
            boolean wasCancelled = this.cancelled;
			listener.dismiss();
        }
    }
    
    public final void slideOut() {
        switch (this.state)
        {
        case 0: 
       		this.progressImage.setVisibility(8);
            this.showAnimator.setStartTarget(Integer.valueOf(0 - this.width)).setEndTarget(Integer.valueOf(0 - this.slideDistance));
            this.showAnimator.setStartDelay(1).setAutoReverse();
            this.state = 1;
            break;
        default: 
			break;
        }
    }
    
    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE (4) also sets the image GONE. It stays hidden until showAnimator's onStart
        // makes it VISIBLE again.
        if (visibility == 4) {
            this.progressImage.setVisibility(8);
        }
        super.setVisibility(visibility);
    }
    
    public void setText(CharSequence title, CharSequence subtitle) {
        // When both texts are empty, nothing changes and the old text stays. Otherwise each view
        // is shown only if its own text is non-empty.
        if ((!TextUtils.isEmpty(title)) || (!TextUtils.isEmpty(subtitle))) {
            this.titleText.setVisibility(TextUtils.isEmpty(title) ? 8 : 0);
            this.subtitleText.setVisibility(TextUtils.isEmpty(subtitle) ? 8 : 0);
            this.titleText.setText(title);
            this.subtitleText.setText(subtitle);
        }
    }
    
    public final void finish(boolean cancel) {
        switch (this.state)
        {
        case 1: 
            this.cancelled = cancel;
            // If the first slide is still playing, only setStartDelay is called on it, with 1 when
            // cancelled and 2 otherwise. If it has stopped, slideIn starts the final slide now.
            if (this.showAnimator.isPlaying())
            {
                int i = this.cancelled ? 1 : 2;
                this.showAnimator.setStartDelay(i);
            }
            else
            {
                slideIn();
            }
            // The state returns to 0 right away, before any slide ends, so slideOut may run again
            // while hideAnimator is still going.
            this.state = 0;
            break;
        default: 
			break;
        }
    }
    
    final void slideIn() {
        this.hideAnimator.setStartTarget(Integer.valueOf(0 - this.slideDistance)).setEndTarget(Integer.valueOf(0)).setAutoReverse();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
    }
}
