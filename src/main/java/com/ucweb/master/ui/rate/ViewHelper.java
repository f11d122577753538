/*
 * Static view helpers: pointer access that works with or without multitouch, hit-testing against a
 * view's window bounds, capturing a view as a bitmap, building drawables whose fill changes color
 * when pressed, and showing the soft keyboard. hasMultiTouch is detected once, in the static
 * block, by reflection, and each pointer method branches on it. location and bounds are static
 * scratch objects that isInsideView overwrites on every call.
 */
package com.ucweb.master.ui.rate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ucweb.base.AppContext;
import com.ucweb.ui.drawable.shape.RectDrawable;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public final class ViewHelper
{
	/**
	 * True when MotionEvent has getPointerId(int); decided once at class load.
	 */
	public static boolean hasMultiTouch;
	/**
	 * An empty state set matches any state, so it serves as the fallback entry.
	 */
	protected static final int[] emptyStates;
	
	private static int[] location = new int[2];
	private static Rect bounds = new Rect();

	static
	{
		// pointer-indexed MotionEvent methods are missing on old platforms
		try
		{
			MotionEvent.class.getMethod("getPointerId", int.class);
			hasMultiTouch = true;
		}
		catch (NoSuchMethodException e)
		{
			hasMultiTouch = false;
		}
		
		emptyStates = new int[0];
	}
	
    /**
     * ptrX and ptrY are window coordinates, matching getLocationInWindow. Example: a 100x50 view
     * at (10,20) gives bounds (10,20)-(110,70); Rect.contains includes left and top but excludes
     * right and bottom, so (110,30) is outside.
     */
    public static boolean isInsideView(View view, int ptrX, int ptrY) {
        view.getLocationInWindow(location);
        bounds.left = location[0];
        bounds.top = location[1];
        bounds.right = location[0] + view.getWidth();
        bounds.bottom = location[1] + view.getHeight();
        return bounds.contains(ptrX, ptrY);
    }

    /**
     * Returns null only when createBitmap throws, for instance on a width or height of 0. If draw
     * throws afterwards, the catch swallows it and the bitmap already assigned is returned.
     */
    public static Bitmap captureBitmap(View view) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            view.draw(canvas);
        } catch (Throwable ex) {
        }
        return result;
    }
    
    /**
     * Without multitouch, the single-pointer coordinate is returned whatever ptrid is.
     */
    public static float getPointerX(MotionEvent event, int ptrid) {
        return hasMultiTouch ? event.getX(ptrid) : event.getX();
    }
    
    public static float getPointerY(MotionEvent event, int ptrid) {
        return hasMultiTouch ? event.getY(ptrid) : event.getY();
    }
    
    public static int getPointerId(MotionEvent event, int ptridx) {
        return hasMultiTouch ? event.getPointerId(ptridx) : 0;
    }
    
    public static int getPointerIndex(MotionEvent event, int ptrid) {
        // Without multitouch, id 0 maps to index 0 and any other id gives -1, the same not-found
        // value findPointerIndex uses.
        return hasMultiTouch ? event.findPointerIndex(ptrid) : (ptrid == 0 ? 0 : -1);
    }
    
    /**
     * Setting a background can replace the view's padding with the drawable's, so the padding is
     * saved first and restored afterwards.
     */
    public static void setBackgroundKeepPadding(View view, Drawable d) {
    	int l = view.getPaddingLeft();
    	int r = view.getPaddingRight();
    	int t = view.getPaddingTop();
    	int b = view.getPaddingBottom();
    	view.setBackgroundDrawable(d);
    	view.setPadding(l, t, r, b);
    }
    
    /**
     * Pairs states[i] with drawables[i]. StateListDrawable uses the first entry that matches, so a
     * catch-all emptyStates entry belongs last. Unequal lengths throw before any state is added.
     */
    public static StateListDrawable createStateListDrawable(Drawable[] drawables, int[] ...states) {
    	StateListDrawable result;
    	
    	result = new StateListDrawable();
		if (drawables.length != states.length)
			throw new IllegalArgumentException();
		
		for (int i = 0, NUM = drawables.length; i < NUM; i++)
			result.addState(states[i], drawables[i]);
		
		return result;
    }
	
	/**
	 * normal and pressed are color resource ids, resolved through the application's Resources.
	 */
	public static RectDrawable createPressableDrawable(int normal, int pressed)
	{
		RectDrawable d;
		Resources res;
		
		res = AppContext.getResources();
		d = new RectDrawable();
		d.setFillColor(createColorStateList(res.getColor(normal), 
				res.getColor(pressed)));
		
		return d;
	}
	
	public static RectDrawable createTransparentDrawable()
	{
		RectDrawable d;
		d = new RectDrawable();
		d.setFillColor(getTransparentColorStates());
		return d;
	}
	
	public static Drawable createRoundedButtonDrawable()
	{
		RectDrawable d = new RectDrawable();
    	// Both radius values are 6 dp and 3 dp converted to pixels.
    	d.setRadius(DensityUtil.toPixels(6.0F), DensityUtil.toPixels(3.0F));
    	d.setFillColor(getTransparentColorStates());
		return d;
	}
	
	private static ColorStateList getTransparentColorStates()
	{
		Resources res = AppContext.getResources();
		return createColorStateList(res.getColor(android.R.color.transparent),
				res.getColor(R.color.transparent_pressed));
	}
	
	private static ColorStateList createColorStateList(int normal, int pressed)
	{
		int[] colors;
		int[][] states;
		
		// Pressed comes first because ColorStateList picks the first matching set and emptyStates
		// matches everything. Example: a pressed view matches the first set and gets the pressed
		// color, while an unpressed one falls through to normal.
		colors = new int[] { pressed, normal };
		states = new int[][] { { android.R.attr.state_pressed }, emptyStates };
		if (colors.length != states.length)
			throw new IllegalArgumentException();
		
		return new ColorStateList(states, colors);
	}

	public static Drawable createAboutPageButtonDrawable()
	{
		RectDrawable d = new RectDrawable();
		d.setRadius(DensityUtil.toPixels(4.0F), DensityUtil.toPixels(4.0F));
		
		Resources res = AppContext.getResources();
		d.setFillColor(createColorStateList(
				res.getColor(R.color.about_page_button_normal),
				res.getColor(R.color.about_page_button_pressed)));
		
		return d;
	}

	public static void showKeyboard(View et)
	{
		// Uses the application context, so no activity is needed to look up the input method
		// service; the result of showSoftInput is ignored.
		Context ctx = AppContext.getAppContext();
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}
}
