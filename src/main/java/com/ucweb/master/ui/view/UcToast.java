/*
 * Shows a message in one shared toast with a custom layout, anchored by gravity 0x51. The first
 * call creates the instance with that call's context, which is kept for all later inflation. The
 * layout is inflated whenever the toast has no view or another gravity; otherwise the existing
 * text and icon views are updated in place.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mobi.uclean.R;

public final class UcToast extends Toast {
	private static UcToast instance = null;

	private int iconState = -1;

	private TextView messageView;
	private ImageView iconView;

	private Context context;

	public static void showMessage(Context context, String text,
			ToastDuration type) {
		// A null context or text shows nothing and leaves the shared toast untouched.
		if (context == null || text == null) {
			return;
		}
		if (instance == null) {
			instance = new UcToast(context);
		}

		UcToast toast = instance;
		if (toast.getGravity() != 0x51 || toast.getView() == null) {
			toast.setView(LayoutInflater.from(toast.context).inflate(
					R.layout.uc_toast, null));
			View rootView = toast.getView();

			toast.messageView = (TextView) rootView.findViewById(R.id.tv_toast);
			toast.iconView = (ImageView) rootView.findViewById(R.id.iv_toast);
		}
		toast.iconState = -1;
		if (toast.iconState == 0) {
			toast.iconView.setVisibility(View.GONE);
		} else {
			toast.iconView.setVisibility(View.VISIBLE);
		}
		toast.messageView.setText(text);
		
		// Toast duration 1 is LENGTH_LONG and 0 is LENGTH_SHORT.
		toast.setDuration(type == ToastDuration.Long ? 1 : 0);
		toast.setGravity(0x51, toast.getXOffset(), toast.getYOffset());
		toast.show();
	}

	private UcToast(Context context) {
		super(context);
		this.context = context;
	}
}
