/*
 * Gives each touch to the owning popup's touchListener first, and children never see an event it
 * consumes. Otherwise normal dispatch runs, and any exception thrown during it is caught and the
 * event is reported as handled.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class TouchFrameLayout extends FrameLayout {
	
	final QuickActionPopup owner;
	
	public TouchFrameLayout(QuickActionPopup owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (owner.touchListener != null && owner.touchListener.onTouch(this, ev)) {
			return true;
		}
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		return true;
	}
}
