/*
 * On each global layout, checks whether the owner's view is still alive and has a window token.
 * Once it does, it enqueues the owner for an immediate flush on that window's update queue and
 * unregisters itself; without a token it stays registered.
 */
package com.ucweb.ui.flux.proxy;

import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;

/* package */final class WindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final LegacyViewTransformer owner;

    public WindowLayoutListener(LegacyViewTransformer owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        final View target = (View) owner.viewRef.get();
        if (target != null) {
            IBinder token = target.getWindowToken();
            if (token != null) {
                LegacyViewTransformer.getUpdateQueue(token, target).enqueue(owner, true);
                target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

}
