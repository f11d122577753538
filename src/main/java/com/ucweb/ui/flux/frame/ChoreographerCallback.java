/*
 * Delivers one display frame, converted to milliseconds, to the single pending listener. The
 * listener is cleared first, so onFrame can schedule again.
 */
package com.ucweb.ui.flux.frame;

import android.view.Choreographer;

/* package */final class ChoreographerCallback implements Choreographer.FrameCallback {
    public FrameListener listener;
    
    @Override
    public void doFrame(long frameTimeNanos) {
        final FrameListener l = listener;
        listener = null; 
        l.onFrame(frameTimeNanos / 1000000);
    }
}
