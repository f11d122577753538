/*
 * A LinearLayout that keeps touch and drawing in step with its ViewPropertyProxy transform.
 * Touches are remapped through the proxy matrix, and the hit rect uses the transformed bounds
 * while animating. When HAS_HONEYCOMB is false, resize and invalidate manage the proxy layer, and
 * drawChild skips children that are clipped away.
 */
package com.ucweb.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

public class LinearLayoutCompat extends LinearLayout {
    private boolean dispatching = false;

    public LinearLayoutCompat(Context context) {
        super(context);
    }

    public LinearLayoutCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LinearLayoutCompat(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        boolean z = true;
        if (this.dispatching) {
            return super.dispatchTouchEvent(ev);
        }
        boolean transformTouchEvent = ViewCompat.transformTouchEvent(this, ev);
        // A down outside the transformed view is rejected here, returned as unhandled and never
        // dispatched to children.
        if (!transformTouchEvent) {
            return transformTouchEvent;
        }
        this.dispatching = true;
        this.dispatching = false;
        if (!super.dispatchTouchEvent(ev)) {
            z = false;
        }
        return z;
    }

    @Override
    public void getHitRect(Rect outRect) {
        // The transformed hit rect applies only while animating; otherwise the LinearLayout
        // default is used.
        if (!ViewCompat.computeHitRect(this, outRect)) {
            super.getHitRect(outRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change during animation turns the proxy's layer back on.
        if (!ViewPropertyProxy.HAS_HONEYCOMB && ViewPropertyProxy.isAnimating(this)) {
            ViewPropertyProxy.getProxy(this).setLayerEnabled(true);
        }
    }

    @Override
    public void invalidate() {
        // During animation with HAS_HONEYCOMB false, the layer is disabled in place of
        // invalidating. Otherwise the view invalidates normally and also sets its private dirty
        // flag.
        if (ViewPropertyProxy.HAS_HONEYCOMB || !ViewPropertyProxy.isAnimating(this)) {
            super.invalidate();
            ViewCompat.setPrivateFlagDirty(this);
            return;
        }
        ViewPropertyProxy.getProxy(this).disableLayer();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Children whose transformed bounds fall entirely outside the clip are skipped and false
        // is returned. The check writes into ViewGroupCompat's shared static tempRect.
        if (!ViewPropertyProxy.HAS_HONEYCOMB && ViewPropertyProxy.isAnimating(this)) {
            ViewPropertyProxy.getTransformedBounds(child, ViewGroupCompat.tempRect);
            if (canvas.quickReject(ViewGroupCompat.tempRect, Canvas.EdgeType.BW)) {
                return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
