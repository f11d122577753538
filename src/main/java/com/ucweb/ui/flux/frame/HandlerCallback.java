/*
 * A Runnable that fires the pending listener once with uptime milliseconds. It clears the listener
 * first, so onFrame may reschedule.
 */
package com.ucweb.ui.flux.frame;

import android.os.SystemClock;

/* package */final class HandlerCallback implements Runnable {
    public FrameListener listener;
    
    @Override
    public void run() {
        final FrameListener l = listener;
        listener = null;
        l.onFrame(SystemClock.uptimeMillis());
    }
}
