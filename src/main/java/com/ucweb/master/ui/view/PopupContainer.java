/*
 * Root view of DismissablePopup that offers each touch to the popup's outside-touch listener first
 * and falls back to normal FrameLayout dispatch.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class PopupContainer extends FrameLayout {
	final DismissablePopup popup;

	public PopupContainer(DismissablePopup popup, Context context) {
		super(context);
		this.popup = popup;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		boolean isHandled;
		if (this.popup.outsideTouchListener != null
				&& this.popup.outsideTouchListener.onTouch(this, event)) {
			isHandled = true;
		} else {
			// Exceptions thrown by child dispatch are swallowed and reported as handled.
			try {
				isHandled = super.dispatchTouchEvent(event);
			} catch (Exception localException) {
				isHandled = true;
			}
		}
		return isHandled;
	}
}
