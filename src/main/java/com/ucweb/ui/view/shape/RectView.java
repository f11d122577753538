/*
 * Rectangle view that creates its own RectDrawable and passes it through a private constructor to
 * ShapeViewBase, which shows it as the background.
 */
package com.ucweb.ui.view.shape;

import android.content.Context;

import com.ucweb.ui.drawable.shape.RectDrawable;

public class RectView extends ShapeViewBase<RectDrawable> {

	public RectView(Context context) {
		this(context, new RectDrawable());
	}
	
	private RectView(Context context, RectDrawable drawable) {
		super(context, drawable);
	}
}
