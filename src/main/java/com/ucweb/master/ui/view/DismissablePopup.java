package com.ucweb.master.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Content sits inside a PopupContainer so that outside touches and the back key dismiss the popup.
 */
public final class DismissablePopup extends PopupWindow {
	/**
	 * Package-visible because PopupContainer runs it before dispatching any touch.
	 */
	View.OnTouchListener outsideTouchListener = new DismissablePopup$1(this);
	
	private View.OnKeyListener keyListener = new DismissablePopup$2(this);
	private PopupContainer container;

	public DismissablePopup(Context context) {
		super(context);
		container = new PopupContainer(this, context);
	    super.setContentView(container);
	    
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
	 * Replaces the child inside the container; the container stays the popup's content view.
	 */
	@Override
	public final void setContentView(View view) {
		container.removeAllViews();
	    container.addView(view);
	}

}
