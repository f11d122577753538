/*
 * A FrameLayout whose touch handling, hit testing and drawing follow the transform held by its
 * ViewPropertyProxy. Touches are remapped through the proxy's matrix before dispatch, and the hit
 * rect comes from the transformed bounds while the view animates. When HAS_HONEYCOMB is false it
 * also re-enables the proxy's layer on resize, disables it in place of invalidating during
 * animation, and skips children that lie outside the clip. Subclasses can consume a touch through
 * shouldDispatchTouch.
 */
package com.ucweb.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

public class FrameLayoutCompat extends FrameLayout {
    private boolean dispatching = false;

    public FrameLayoutCompat(Context context) {
        super(context);
    }

    public FrameLayoutCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FrameLayoutCompat(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean z = true;
        // A nested call made while shouldDispatchTouch is running skips the transform, so the
        // event is not remapped a second time.
        if (this.dispatching) {
            return super.dispatchTouchEvent(motionEvent);
        }
        boolean transformTouchEvent = ViewCompat.transformTouchEvent(this, motionEvent);
        // A rejected event, meaning a down outside the transformed view, is reported as unhandled
        // and never reaches the children.
        if (!transformTouchEvent) {
            return transformTouchEvent;
        }
        // The flag is raised only around the hook. If the hook returns true the event counts as
        // handled and the normal dispatch is skipped.
        this.dispatching = true;
        boolean shouldDispatchTouch = shouldDispatchTouch();
        this.dispatching = false;
        if (shouldDispatchTouch) {
            return true;
        }
        if (!super.dispatchTouchEvent(motionEvent)) {
            z = false;
        }
        return z;
    }

    /**
     * Hook for subclasses; the default lets every event go through normal dispatch.
     */
    protected boolean shouldDispatchTouch() {
        return false;
    }

    @Override
    public void getHitRect(Rect outRect) {
        // Uses the transformed bounds while animating, and the ordinary hit rect otherwise.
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
        // During animation with HAS_HONEYCOMB false, the proxy's layer is disabled instead of
        // running a normal invalidate. Otherwise the view is invalidated and its private dirty
        // flag is set as well.
        if (ViewPropertyProxy.HAS_HONEYCOMB || !ViewPropertyProxy.isAnimating(this)) {
            super.invalidate();
            ViewCompat.setPrivateFlagDirty(this);
            return;
        }
        ViewPropertyProxy.getProxy(this).disableLayer();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child's transformed bounds go into ViewGroupCompat's shared tempRect. If quickReject
        // says they lie wholly outside the clip, the child is not drawn and false is returned.
        if (!ViewPropertyProxy.HAS_HONEYCOMB && ViewPropertyProxy.isAnimating(this)) {
            ViewPropertyProxy.getTransformedBounds(child, ViewGroupCompat.tempRect);
            if (canvas.quickReject(ViewGroupCompat.tempRect, Canvas.EdgeType.BW)) {
                return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
