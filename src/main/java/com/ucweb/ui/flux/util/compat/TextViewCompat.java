/*
 * A TextView that follows its ViewPropertyProxy transform for touches and hit testing, and manages
 * the proxy layer when HAS_HONEYCOMB is false. toString returns the displayed text rather than the
 * default object description.
 */
package com.ucweb.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

public class TextViewCompat extends TextView {
    private boolean dispatching = false;

    public TextViewCompat(Context context) {
        super(context);
    }

    public TextViewCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TextViewCompat(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean z = true;
        if (this.dispatching) {
            return super.dispatchTouchEvent(motionEvent);
        }
        boolean transformTouchEvent = ViewCompat.transformTouchEvent(this, motionEvent);
        // If the transform rejects the event, it is reported as unhandled and the text view does
        // not process it.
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
        // Transformed bounds are used only while animating; otherwise the TextView hit rect
        // applies.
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
        // Normal invalidation plus the private dirty flag, except during animation with
        // HAS_HONEYCOMB false, when only the proxy layer is disabled.
        if (ViewPropertyProxy.HAS_HONEYCOMB || !ViewPropertyProxy.isAnimating(this)) {
            super.invalidate();
            ViewCompat.setPrivateFlagDirty(this);
            return;
        }
        ViewPropertyProxy.getProxy(this).disableLayer();
    }

    @Override
    public String toString() {
        return getText().toString();
    }
}
