/*
 * Arranges one upcoming onFrame call for the given listener.
 */
package com.ucweb.ui.flux.frame;

public interface FrameScheduler {
    void schedule(FrameListener listener);
}
