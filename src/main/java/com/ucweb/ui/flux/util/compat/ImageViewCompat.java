/*
 * An ImageView that remaps touches through its ViewPropertyProxy matrix and reports the
 * transformed bounds as its hit rect while animating. When HAS_HONEYCOMB is false it re-enables
 * the proxy layer after a resize and, during animation, disables that layer instead of
 * invalidating.
 */
package com.ucweb.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

public class ImageViewCompat extends ImageView {
    private boolean dispatching = false;

    public ImageViewCompat(Context context) {
        super(context);
    }

    public ImageViewCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageViewCompat(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        boolean z = true;
        if (this.dispatching) {
            return super.dispatchTouchEvent(ev);
        }
        boolean transformTouchEvent = ViewCompat.transformTouchEvent(this, ev);
        // When transformTouchEvent rejects the event, it is reported as unhandled and the image
        // view never receives it.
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
        // Falls back to the ordinary hit rect only when computeHitRect reports that the view is
        // not animating.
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
        // Normal invalidation also sets the private dirty flag. During animation with
        // HAS_HONEYCOMB false, only the proxy layer is disabled.
        if (ViewPropertyProxy.HAS_HONEYCOMB || !ViewPropertyProxy.isAnimating(this)) {
            super.invalidate();
            ViewCompat.setPrivateFlagDirty(this);
            return;
        }
        ViewPropertyProxy.getProxy(this).disableLayer();
    }
}
