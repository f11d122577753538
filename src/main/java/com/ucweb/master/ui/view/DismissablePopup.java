/*
 * A popup window that closes itself on a press outside its content or on the back key. Its content
 * sits inside a PopupContainer, which offers each touch to OutsideTouchListener before normal
 * dispatch and carries BackKeyListener for key events. setContentView swaps only the container's
 * child, so those hooks stay attached to whatever content is shown.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public final class DismissablePopup extends PopupWindow {
	/**
	 * Package-visible so PopupContainer can consult it first on every touch; PopupContainer skips
	 * it when null.
	 */
	View.OnTouchListener outsideTouchListener = new OutsideTouchListener(this);
	
	private View.OnKeyListener keyListener = new BackKeyListener(this);
	private PopupContainer container;

	public DismissablePopup(Context context) {
		super(context);
		container = new PopupContainer(this, context);
	    super.setContentView(container);
	    
		// Focusable so the container can take focus and receive the back key.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(false);
		
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);
		setBackgroundDrawable(null);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setOnKeyListener(keyListener);
	}
	
	/**
	 * Replaces the container's child rather than the window content, so the container with its
	 * touch and key handling stays the root view.
	 */
	@Override
	public final void setContentView(View view) {
		container.removeAllViews();
	    container.addView(view);
	}

	static final class OutsideTouchListener implements View.OnTouchListener {
		final DismissablePopup outerPopup;

		OutsideTouchListener(DismissablePopup popup) {
			this.outerPopup = popup;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			boolean result;
		    int x = (int) event.getX();
		    int y = (int) event.getY();
		    // Dismisses on a press outside the view bounds or on ACTION_OUTSIDE, and consumes the
		    // event. A press exactly on the right or bottom edge counts as inside.
		    if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight())) {
		    	outerPopup.dismiss();
		    	result = true;
		    }else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
		        outerPopup.dismiss();
		        result = true;
		    }else{
		    	result = false;
		    }
			return result;
		}
	}

	static final class BackKeyListener implements View.OnKeyListener{
		final DismissablePopup outerPopup;

		BackKeyListener(DismissablePopup popup){
			this.outerPopup=popup;
		}

		@Override
		public final boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts on key release only, so the down event is not consumed and one press dismisses
			// once.
			if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			  outerPopup.dismiss();
			  return true;
		    }
			return false;
		}
	}
}
