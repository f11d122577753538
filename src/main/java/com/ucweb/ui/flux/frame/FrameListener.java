/*
 * Callback for one frame tick, given the frame time in milliseconds.
 */
package com.ucweb.ui.flux.frame;

public interface FrameListener {
    void onFrame(long timeInMs);
}
