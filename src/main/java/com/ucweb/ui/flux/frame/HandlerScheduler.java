/*
 * Times frames by posting to a Handler bound to the constructing thread's Looper, 10 ms ahead.
 */
package com.ucweb.ui.flux.frame;

import android.os.Handler;

public final class HandlerScheduler implements FrameScheduler {
    private final Handler handler;
    private final HandlerCallback callback;
    
    public HandlerScheduler() {
        handler  = new Handler();
        callback = new HandlerCallback();
    }
    
    @Override
    public void schedule(FrameListener listener) {
        if (listener != null) {
            // At most one post is pending at a time; later calls before it runs only swap the
            // listener.
            if (callback.listener == null) {
                handler.postDelayed(callback, 10);
            }
            callback.listener = listener;
        }
    }
}
