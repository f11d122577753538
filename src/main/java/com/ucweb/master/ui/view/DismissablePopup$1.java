package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class DismissablePopup$1 implements View.OnTouchListener {
	final DismissablePopup outerPopup;
	
	DismissablePopup$1(DismissablePopup popup) {
		this.outerPopup = popup;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean result;
	    int x = (int) event.getX();
	    int y = (int) event.getY();
	    // Dismisses on a press outside the view bounds or on action code 4, and consumes the
	    // event. A press exactly on the right or bottom edge counts as inside.
	    if (event.getAction() == 0 && (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight())) {
	    	outerPopup.dismiss();
	    	result = true;
	    }else if (event.getAction() == 4) {
	        outerPopup.dismiss();
	        result = true;
	    }else{
	    	result = false;
	    }
		return result;
	}
}
