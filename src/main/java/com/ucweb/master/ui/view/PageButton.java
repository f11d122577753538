/*
 * A button with a fixed height, white pixel-sized text and a pressable background built from two
 * colour resources, set while keeping the existing padding.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;

import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.ui.drawable.shape.RectDrawable;

import mobi.uclean.R;

public class PageButton extends Button {
	
	public PageButton(Context context) {
		super(context);
		setHeight(getResources().getDimensionPixelSize(R.dimen.page_button_height));
		setTextColor(getResources().getColor(R.color.white));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.page_button_text_size));
		ViewHelper.setBackgroundKeepPadding(this, ViewHelper.createPressableDrawable(R.color.button_normal, R.color.button_pressed));
	}

	public void setRadius(int topRadius, int leftRadius) {
		// Rounds the corners only when the background is a RectDrawable. With any other
		// background, or none, the call does nothing.
		if(null != getBackground() && (getBackground() instanceof RectDrawable)) {
			((RectDrawable)getBackground()).setRadius(topRadius, leftRadius);
		}
	}
}
