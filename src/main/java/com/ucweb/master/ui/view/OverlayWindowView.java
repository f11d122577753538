/*
 * Sets up a WindowView to cover the whole screen as a system overlay. It starts from the base
 * class's layout params, then overrides the type, size and gravity and adds the in-screen layout
 * flag.
 */
package com.ucweb.master.ui.view;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class OverlayWindowView extends WindowView {

	public OverlayWindowView() {
	}

	public OverlayWindowView(View view) {
		super(view);
	}

	@Override
	protected WindowManager.LayoutParams createLayoutParams() {
		final WindowManager.LayoutParams param = super.createLayoutParams();
		param.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		// The bitwise OR keeps any flags the base class already set.
		param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		param.height = WindowManager.LayoutParams.MATCH_PARENT;
		param.gravity = Gravity.LEFT | Gravity.TOP;
		return param;
	}
}
