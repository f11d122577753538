package com.ucweb.master.ui.view;

import android.view.KeyEvent;
import android.view.View;

final class DismissablePopup$2 implements View.OnKeyListener{
	final DismissablePopup outerPopup;
	
	DismissablePopup$2(DismissablePopup popup){
		this.outerPopup=popup;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Dismisses when the back key is released. The matching key-down is not consumed.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
		  outerPopup.dismiss();
		  return true;
	    }
		return false;
	}
}
