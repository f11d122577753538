/*
 * Batches FluxAnimator.update calls onto display frames, one scheduler per thread, using
 * Choreographer-based frames on API 16 and above and a Handler-based source below. schedule adds
 * an animator to pending, run on the coming frame, or to nextPending, run on the frame after;
 * onFrame updates pending, carries over animators still registered, and swaps the two lists.
 */
package com.ucweb.ui.flux.animation;

import android.os.Build;

import com.ucweb.ui.flux.frame.ChoreographerScheduler;
import com.ucweb.ui.flux.frame.FrameListener;
import com.ucweb.ui.flux.frame.HandlerScheduler;

import java.util.ArrayList;

final class FrameScheduler implements FrameListener {
    private static final boolean useChoreographer;
    static {
        useChoreographer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private final static ThreadLocal<FrameScheduler> instances =
            new ThreadLocal<>();

    public static FrameScheduler getInstance() {
        FrameScheduler instance = instances.get();
        if (instance == null) {
            instance = new FrameScheduler();
            instances.set(instance);
        }
        return instance;
    }

    private final com.ucweb.ui.flux.frame.FrameScheduler frameSource;

    private ArrayList<FluxAnimator> pending;
    private ArrayList<FluxAnimator> nextPending;
    private boolean posted;

    private FrameScheduler() {
        frameSource = useChoreographer ? new ChoreographerScheduler() : new HandlerScheduler();
        pending = new ArrayList<>();
        nextPending = new ArrayList<>();
        posted = false;
    }

    public final void clear() {
        pending.clear();
        nextPending.clear();
    }

    public final void schedule(FluxAnimator animator, boolean fromMainThread) {
        if (!posted) {
            if (pending.isEmpty() && nextPending.isEmpty()) {
                frameSource.schedule(this);
            }
        }

        if (fromMainThread) {
            nextPending.add(animator);
        } else {
            pending.add(animator);
        }
    }

    /**
     * Slots are nulled rather than removed so the index loop in onFrame stays valid when an update
     * unschedules its own animator.
     */
    public final void unschedule(FluxAnimator animator) {
        int index = pending.indexOf(animator);
        if (index >= 0) {
            pending.set(index, null);
        }

        index = nextPending.indexOf(animator);
        if (index >= 0) {
            nextPending.set(index, null);
        }
    }

    @Override
    public final void onFrame(long frameTime) {
        if (posted)
            return;

        ArrayList<FluxAnimator> animList = pending;
        for (int i = 0; i < animList.size(); i++) {
            FluxAnimator animator = animList.get(i);
            if (animator == null)
                continue;

            animator.update(frameTime);

            // A null slot means the animator was unscheduled during update, as stop and pause do,
            // so it is not carried to the next frame.
            if (animList.get(i) != null) {
                nextPending.add(animator);
            }
        }

        animList.clear();
        if (nextPending.size() > 0)
            frameSource.schedule(this);

        // The emptied list becomes the new nextPending, so both lists are reused rather than
        // reallocated.
        pending = nextPending;
        nextPending = animList;
    }
}
