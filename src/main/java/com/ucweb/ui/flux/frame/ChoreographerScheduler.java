/*
 * Times frames with the Choreographer of the constructing thread, which must have a Looper.
 */
package com.ucweb.ui.flux.frame;

import android.view.Choreographer;

public final class ChoreographerScheduler implements FrameScheduler {
    private final Choreographer choreographer;
    private final ChoreographerCallback callback;
    
    public ChoreographerScheduler() {
        choreographer = Choreographer.getInstance();
        callback = new ChoreographerCallback();
    }
    
    @Override
    public void schedule(FrameListener listener) {
        if (listener != null) {
            // It posts only when nothing is pending. A second schedule before the frame just
            // replaces the listener, so only the latest one runs.
            if (callback.listener == null) {
                choreographer.postFrameCallback(callback);
            }
            callback.listener = listener;
        }
    }
}
