/*
 * Gesture callbacks that darken an ImageView's drawable while a finger is down and restore it on a
 * single tap up or a long press.
 */
package com.ucweb.master.ui.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public final class TouchHighlightListener extends GestureDetector.SimpleOnGestureListener {
	private ImageView imageView;
	
	public TouchHighlightListener(ImageView imageView) {
		this.imageView = imageView;
	}
	
	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		clearHighlight();
		return false;
	}	
	
	@Override
	public final boolean onDown(MotionEvent event) {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			// Multiplying by opaque mid-gray scales each color channel to roughly half; a gesture
			// that ends in a scroll or fling leaves this filter in place.
			d.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
		}
		return false;
	}
	
	@Override
	public final void onLongPress(MotionEvent event) {
		clearHighlight();
	}
	
	private void clearHighlight() {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			d.clearColorFilter();
		}
	}
}
