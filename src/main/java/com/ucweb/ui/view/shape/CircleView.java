/*
 * Circle view that builds a fresh CircleDrawable and hands it to ShapeViewBase, which installs it
 * as the background.
 */
package com.ucweb.ui.view.shape;

import android.content.Context;

import com.ucweb.ui.drawable.shape.CircleDrawable;

public class CircleView extends ShapeViewBase<CircleDrawable> {

	public CircleView(Context context) {
		super(context, new CircleDrawable());
	}
}
