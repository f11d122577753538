/*
 * Base for the shape views: keeps the given ShapeDrawable in a public final field and sets it as
 * the view background, so callers adjust the shape through that field.
 */
package com.ucweb.ui.view.shape;

import android.content.Context;

import com.ucweb.ui.drawable.shape.ShapeDrawable;
import com.ucweb.ui.flux.util.compat.ViewCompat;

public class ShapeViewBase<T extends ShapeDrawable> extends ViewCompat {

	public final T drawable;

    public ShapeViewBase(Context context, T drawable) {
    	super(context);
        this.drawable = drawable;
        setBackgroundDrawable(drawable);
    }
}
