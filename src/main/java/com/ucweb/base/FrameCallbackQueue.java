/*
 * Batches Runnables to run together on the next display frame through Choreographer. post
 * registers this object as a frame callback only when the queue goes from empty to non-empty, and
 * remove and clear unregister it once the queue empties. doFrame swaps in the spare list before
 * running anything, so commands posted during a frame land in a fresh list and register for the
 * following frame.
 */
package com.ucweb.base;

import android.annotation.TargetApi;
import android.view.Choreographer;

import java.util.ArrayList;

@TargetApi(16)
final class FrameCallbackQueue implements Choreographer.FrameCallback {
    private final Choreographer chor;

    private ArrayList<Object> pending;

    private ArrayList<Object> spareQueue;

    FrameCallbackQueue() {
        chor = Choreographer.getInstance();
        pending = new ArrayList<Object>();
        spareQueue = new ArrayList<Object>();
    }

    public void post(Runnable command) {
        ArrayList<Object> pending = this.pending;
        if (pending.isEmpty()) {
            chor.postFrameCallback(this);
        }

        // Each entry takes two slots, a null placeholder and then the command, so commands sit at
        // odd indices.
        pending.add(null);
        pending.add(command);
    }

    public void remove(Runnable command) {
        ArrayList<Object> pending = this.pending;
        if (pending.isEmpty()) {
            return;
        }

        // Stepping down by two from the last index visits only command slots, and removing i
        // before i-1 keeps the lower index valid.
        for (int i = pending.size() - 1; i >= 0; i -= 2) {
            if (pending.get(i) == command) {
                pending.remove(i);
                pending.remove(i - 1);
            }
        }

        if (pending.isEmpty()) {
            chor.removeFrameCallback(this);
        }
    }

    public void clear() {
        ArrayList<Object> pending = this.pending;
        if (!pending.isEmpty()) {
            pending.clear();

            if (pending.isEmpty()) {
                chor.removeFrameCallback(this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doFrame(long frameTimeNanos) {
        ArrayList<Object> pending = this.pending;
        this.pending = spareQueue;
        spareQueue = pending;

        for (int i = 1, size = pending.size(); i < size; i += 2) {
            ((Runnable) pending.get(i)).run();
        }

        pending.clear();
    }
}
