/*
 * A base ViewGroup whose touch dispatch, hit testing and drawing follow its ViewPropertyProxy
 * transform. Touches are remapped through the proxy matrix, subclasses can consume one through
 * interceptTouch, and the hit rect uses the transformed bounds while animating. When HAS_HONEYCOMB
 * is false it manages the proxy layer and skips drawing children outside the clip.
 */
package com.ucweb.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

public abstract class ViewGroupCompat extends ViewGroup {
    /**
     * Package-wide scratch rectangle; the drawChild overrides of this class, FrameLayoutCompat and
     * LinearLayoutCompat all write into it.
     */
    static final RectF tempRect = new RectF();
    private boolean dispatching = false;

    public ViewGroupCompat(Context context) {
        super(context);
    }

    public ViewGroupCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ViewGroupCompat(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean z = true;
        // A dispatch re-entered from inside interceptTouch goes straight to ViewGroup, so the
        // event is not transformed twice.
        if (this.dispatching) {
            return super.dispatchTouchEvent(motionEvent);
        }
        boolean transformTouchEvent = ViewCompat.transformTouchEvent(this, motionEvent);
        if (!transformTouchEvent) {
            return transformTouchEvent;
        }
        // interceptTouch receives the already remapped event. Returning true marks it handled and
        // keeps it from reaching the children.
        this.dispatching = true;
        boolean interceptTouch = interceptTouch(motionEvent);
        this.dispatching = false;
        if (interceptTouch) {
            return true;
        }
        if (!super.dispatchTouchEvent(motionEvent)) {
            z = false;
        }
        return z;
    }

    /**
     * Hook for subclasses; the default lets every event go through ViewGroup dispatch.
     */
    protected boolean interceptTouch(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void getHitRect(Rect outRect) {
        if (!ViewCompat.computeHitRect(this, outRect)) {
            super.getHitRect(outRect);
        }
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
        // During animation with HAS_HONEYCOMB false, only the proxy layer is disabled. Otherwise
        // the group invalidates normally and sets its private dirty flag.
        if (ViewPropertyProxy.HAS_HONEYCOMB || !ViewPropertyProxy.isAnimating(this)) {
            super.invalidate();
            ViewCompat.setPrivateFlagDirty(this);
            return;
        }
        ViewPropertyProxy.getProxy(this).disableLayer();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Children whose transformed bounds lie wholly outside the canvas clip are skipped, and
        // false is returned for them.
        if (!ViewPropertyProxy.HAS_HONEYCOMB && ViewPropertyProxy.isAnimating(this)) {
            ViewPropertyProxy.getTransformedBounds(child, tempRect);
            if (canvas.quickReject(tempRect, Canvas.EdgeType.BW)) {
                return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
