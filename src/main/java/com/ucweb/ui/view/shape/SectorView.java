/*
 * Sector view that creates its own SectorDrawable and passes it through a private constructor to
 * ShapeViewBase, which shows it as the background.
 */
package com.ucweb.ui.view.shape;

import android.content.Context;

import com.ucweb.ui.drawable.shape.SectorDrawable;

public class SectorView extends ShapeViewBase<SectorDrawable> {

	public SectorView(Context context) {
		this(context, new SectorDrawable());
	}
	
	private SectorView(Context context, SectorDrawable drawable) {
		super(context, drawable);
	}
}
