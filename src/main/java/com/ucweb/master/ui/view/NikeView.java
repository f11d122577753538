/*
 * Stacks a check-mark image, centred, over a circular progress view, and passes fill colour, ring
 * colour and ring width straight to that progress view. The check image is resized on every
 * measure pass so it stays in proportion to this view.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;

import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class NikeView extends FrameLayout{
    private ProImageView checkImage;
    private Context context;
    private CircleProgressView progressView;
    
    public NikeView(Context context) {
    	super(context);
    	this.context = context;
    	Resources resources = getResources();
        this.checkImage = new ProImageView(this.context);
        this.checkImage.setImage(resources.getDrawable(R.drawable.page_check));
        this.progressView = new CircleProgressView(this.context);
        // The progress view is added first, so the check image is drawn on top of it.
        addView(progressView);
        addView(checkImage);
    }
    
    public void setGroundingColor(int color) {
    	this.progressView.setGroundingColor(color);
    }
    
    public void setCircleWidth(int width) {
    	this.progressView.setBackgroundRadiusWidth(width);
    }
    
    public void setCicleColor(int color) {
    	this.progressView.setBackgroundRadiusColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The check image gets 35% of the smaller spec size and keeps the drawable's aspect ratio.
        // For example, specs of 200 by 300 give size 200 and width 70, and a 40 by 30 drawable
        // then gets height (int) 52.5 = 52. The params are changed before super.onMeasure, so this
        // same pass measures with them.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        LayoutParams layoutParams = (FrameLayout.LayoutParams) this.checkImage.getLayoutParams();
        int intrinsicWidth = this.checkImage.getImage().getIntrinsicWidth();
        int intrinsicHeight = this.checkImage.getImage().getIntrinsicHeight();
        layoutParams.width = ((int) (0.35F * size));
        layoutParams.height = ((int) (intrinsicHeight * (1.0F * layoutParams.width) / intrinsicWidth));
        // 17 is Gravity.CENTER, which centres the check over the progress view.
        layoutParams.gravity = 17;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
