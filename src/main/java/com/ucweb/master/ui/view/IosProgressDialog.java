/*
 * Shows a progress dialog with its own layout, sized to its content and centered on screen. The
 * message text comes from a string resource that is resolved at construction. onCreate inflates
 * the layout and copies the stored message into its text view. dispatchKeyEvent always swallows
 * the search key, and swallows the back key until allowBackKey has been called.
 */
package com.ucweb.master.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import mobi.uclean.R;

/**
 * The ios's progressDialog style. 
 */
public final class IosProgressDialog extends ProgressDialog {

	private String message = null;
	private boolean backEnabled = false; // whether the back key may cancel the dialog
	private TextView messageView;

	public IosProgressDialog(Context context, int messageId) {
		super(context);
		// The string is resolved once here and applied later in onCreate, because the text view
		// exists only after setContentView.
		message = context.getString(messageId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ios_progress_dialog);

		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		messageView = (TextView) findViewById(R.id.ios_progress_msg);
		// A null message leaves whatever text the layout defines.
		if (message != null) {
			messageView.setText(message);
		}
	}
	
	/**
	 * Nothing here sets the flag back to false, so once enabled the back key stays enabled for
	 * this dialog.
	 */
	public void allowBackKey() {
		backEnabled = true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true marks the event as handled, so the base dialog never acts on it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		
		if (!backEnabled && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
}
