/*
 * A View that applies its ViewPropertyProxy transform to touches and hit testing. It also holds
 * the static helpers the other compat views share: transformTouchEvent remaps or rejects an event
 * through the proxy matrix, computeHitRect derives a whole-pixel hit rect from the transformed
 * bounds, and setPrivateFlagDirty marks a view dirty by reflection when HAS_HONEYCOMB is false.
 * The helpers use static scratch buffers, so calls must not overlap.
 */
package com.ucweb.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ucweb.base.platform.Reflect;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

import java.lang.reflect.Field;

public class ViewCompat extends View {
    /**
     * Scratch rectangle reused by every computeHitRect call.
     */
    private static final RectF tempRect = new RectF();
    /**
     * Scratch point reused by every transformTouchEvent call.
     */
    private static final float[] tempPoint = new float[2];
    /**
     * Looked up only when HAS_HONEYCOMB is false and null otherwise. setPrivateFlagDirty checks
     * the same flag, so the null field is never used.
     */
    private static final Field privateFlagsField = (ViewPropertyProxy.HAS_HONEYCOMB ? null : Reflect.getField(View.class, "mPrivateFlags"));
    private boolean dispatching = false;

    public ViewCompat(Context context) {
        super(context);
    }

    public ViewCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ViewCompat(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean z = true;
        if (this.dispatching) {
            return super.dispatchTouchEvent(motionEvent);
        }
        boolean transformTouchEvent = transformTouchEvent(this, motionEvent);
        if (!transformTouchEvent) {
            return transformTouchEvent;
        }
        this.dispatching = true;
        this.dispatching = false;
        if (!super.dispatchTouchEvent(motionEvent)) {
            z = false;
        }
        return z;
    }

    @Override
    public void getHitRect(Rect outRect) {
        if (!computeHitRect(this, outRect)) {
            super.getHitRect(outRect);
        }
    }

    public static boolean transformTouchEvent(View view, MotionEvent ev) {
        // Events pass unchanged when the view is not animating, and for action 3
        // (MotionEvent.ACTION_CANCEL), so a cancel is never rejected.
        if (!ViewPropertyProxy.isAnimating(view) || ev.getAction() == 3) {
            return true;
        }
        float[] point = tempPoint;
        float x = ev.getX();
        float y = ev.getY();
        point[0] = x;
        point[1] = y;
        ViewPropertyProxy.getProxy(view).getMatrix().mapPoints(point);
        // Only a down (action 0) can be rejected, and only when its mapped point lies outside
        // 0..width by 0..height. Later actions of a gesture are always remapped, even outside the
        // view.
        if (ev.getAction() != 0 || !(point[0] < 0.0f || point[0] > view.getWidth() || point[1] < 0.0f || point[1] > view.getHeight())) {
            // Shifts the event by the mapping difference: a touch at (50, 50) mapped to (40, 60)
            // is offset by (-10, +10).
            ev.offsetLocation(point[0] - x, point[1] - y);
            return true;
        }
        return false;
    }

    public static boolean computeHitRect(View view, Rect outRect) {
        if (!ViewPropertyProxy.isAnimating(view)) {
            return false;
        }
        RectF tempRect2 = tempRect;
        ViewPropertyProxy.getTransformedBounds(view, tempRect2);
        // Rounds outward so the integer rect covers the whole float bounds: (10.4, 20.6, 50.2,
        // 80.1) becomes (10, 20, 51, 81).
        outRect.set((int) Math.floor(tempRect2.left), (int) Math.floor(tempRect2.top), (int) Math.ceil(tempRect2.right), (int) Math.ceil(tempRect2.bottom));
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!ViewPropertyProxy.HAS_HONEYCOMB && ViewPropertyProxy.isAnimating(this)) {
            ViewPropertyProxy.getProxy(this).setLayerEnabled(true);
        }
    }

    @Override
    public void invalidate() {
        // During animation with HAS_HONEYCOMB false, the proxy layer is disabled instead of
        // invalidating. Otherwise the view is invalidated and its private flag is marked dirty.
        if (ViewPropertyProxy.HAS_HONEYCOMB || !ViewPropertyProxy.isAnimating(this)) {
            super.invalidate();
            setPrivateFlagDirty(this);
            return;
        }
        ViewPropertyProxy.getProxy(this).disableLayer();
    }

    // Sets bit 0x200000 in the hidden View.mPrivateFlags field; failures are ignored.
    static void setPrivateFlagDirty(View view) {
        if (!ViewPropertyProxy.HAS_HONEYCOMB) {
            try {
                privateFlagsField.set(view, ((Integer) privateFlagsField.get(view)).intValue() | 2097152);
            } catch (Throwable th) {
            }
        }
    }
}
