/*
 * Fills the whole view bounds with a solid rectangle in the color field on each draw; the Paint is
 * static and shared by all instances, so its color is reset before every drawRect.
 */
package com.ucweb.ui.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ucweb.ui.flux.util.compat.ViewCompat;

public class SimpleRectView extends ViewCompat {

	private int color;

	public SimpleRectView(Context context) {
		super(context);
	}
	
    private static final Paint paint = new Paint();
    
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
