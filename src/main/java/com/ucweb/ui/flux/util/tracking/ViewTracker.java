/*
 * Tracks views that are each driven by a pooled Transition from the host provider. attachView
 * pairs a view with a fresh transition, and when that transition ends the pair is removed and
 * listeners hear onViewDetached. views and animators are parallel lists in which index i pairs a
 * view with its transition. A static map from each view to the trackers that registered it backs
 * isTracked and detachAll. lockOffset and withDuration make successive attaches use staggered stop
 * offsets until unlockOffset is called.
 */
package com.ucweb.ui.flux.util.tracking;

import android.view.View;

import com.ucweb.base.Preconditions;
import com.ucweb.base.model.HashKeyedMap;
import com.ucweb.base.model.PoolCallbacks;
import com.ucweb.base.model.Recycler;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class ViewTracker {
    /**
     * Keyed by view; each list holds the trackers that registered the view and have not yet
     * detached it, and an entry is removed once its list empties.
     */
    private static final HashKeyedMap<ArrayList<ViewTracker>> trackerLists = new HashKeyedMap<>(32);
    /**
     * Created on the first attachView and kept index-aligned with animators; both lists change
     * together.
     */
    ArrayList<View> views;
    ArrayList<Transition> animators;
    Recycler<Transition> animatorPool;
    TransitionListener listener;
    /**
     * Stop offset for the next attach while locked; it grows by duration on each attach.
     */
    private int baseOffset;
    private int duration;
    private ArrayList<ViewTracker> parents;
    private ListenerList listeners;
    private boolean offsetLocked = false;
    final AnimatorProvider host;

    public ViewTracker(AnimatorProvider host) {
        // The host must be non-null because it creates every pooled transition.
        Preconditions.assertThat(host != null, "");
        this.host = host;
    }

    public final void attachView(View view) {
        // All tracking state is built on the first attach. The pool adds the shared end listener
        // when a transition is acquired and removes it on release, so only transitions in use
        // report back.
        if (animators == null) {
            views = new ArrayList<>();
            animators = new ArrayList<>();
            animatorPool = new Recycler<>(16, 10, new PoolCallbacks<Transition>() {
                @Override
                public final Transition create() {
                    return ViewTracker.this.host.getAnimator();
                }

                @Override
                public final void onAcquire(Transition transition) {
                    transition.addListener(ViewTracker.this.listener);
                }

                @Override
                public final void onRelease(Transition transition) {
                    transition.removeListener(ViewTracker.this.listener);
                }
            });
            listener = new TransitionListener() {
                @Override
                public final void onEnd(Transition transition, boolean isLocked) {
                    transition.removeListener(ViewTracker.this.listener);
                    // Removing at the same index from both lists keeps them aligned. The view is
                    // then detached with the isLocked flag from the end event, and the transition
                    // goes back to the pool.
                    int index = ViewTracker.this.animators.lastIndexOf(transition);
                    if (index >= 0) {
                        View view = ViewTracker.this.views.get(index);
                        ViewTracker.this.animators.remove(index);
                        ViewTracker.this.views.remove(index);
                        ViewTracker.this.detachView(view, isLocked);
                    }
                    ViewTracker.this.animatorPool.recycle(transition);
                }
            };
        }
        int lastIndexOf = views.indexOf(view);
        // Re-attaching a tracked view seeks its existing transition to its default, but the old
        // pair stays in the lists and a second pair for the same view is appended below.
        if (lastIndexOf >= 0) {
            Transition transition = animators.get(lastIndexOf);
            AnimatorProvider animatorProvider = host;
            transition.seekToDefault();
        }
        Transition obtain = animatorPool.obtain();
        AnimatorProvider animatorProvider2 = host;
        obtain.setTargets(view);
        registerTracker(view);
        int offset = 0;
        // After lockOffset(100) and withDuration(), the first attach uses offset 100 and the next
        // 120. Without withDuration, duration stays 0 and every locked attach shares the same
        // offset. Unlocked attaches use 0.
        if (offsetLocked) {
            offset = baseOffset;
            baseOffset = offset + duration;
        }
        // reverse() is called on the new transition after its stop mode is set to the offset.
        obtain.setStopMode(offset).reverse();
        views.add(view);
        animators.add(obtain);
    }

    public final void attachViewImmediately(View view) {
        // Seeks this view's transition to -1; does nothing if this tracker does not hold the view.
        setAnimationDuration(view, -1);
    }

    private void setAnimationDuration(View view, int duration) {
        // Seeks the first transition paired with the view; views never attached here are ignored.
        if (views != null) {
            int index = views.indexOf(view);
            if (index >= 0) {
                animators.get(index).seekTo(duration);
            }
        }
    }

    public final boolean isTracking(View view) {
        // Checks only this tracker; isTracked checks every tracker.
        return views != null && views.contains(view);
    }

    private void registerTracker(View view) {
        if (parents != null) {
            Iterator<ViewTracker> it = parents.iterator();
            while (it.hasNext()) {
                it.next().setAnimationDuration(view, 0);
            }
        }
        // This tracker is appended even if it is already listed, so a re-attach leaves a
        // duplicate. detachView's remove takes out only one occurrence.
        ArrayList<ViewTracker> arrayList = trackerLists.get(view);
        if (arrayList == null) {
            arrayList = new ArrayList<>();
            trackerLists.put(view, arrayList);
        }
        arrayList.add(this);
    }

    public final void detachView(View view, boolean isLocked) {
        // Does not touch views or animators; the end listener removes the pair before calling
        // this.
        ArrayList<ViewTracker> arrayList = trackerLists.get(view);
        if (arrayList != null) {
            arrayList.remove(this);
            if (arrayList.isEmpty()) {
                trackerLists.remove(view);
            }
        }
        AnimatorProvider animatorProvider = host;
        // Listeners are called in the dispatcher store's iteration order, each with the same view
        // and flag.
        if (listeners != null) {
            Iterator it = listeners.store.iterator();
            while (it.hasNext()) {
                ((TrackerListener) it.next()).onViewDetached(view, isLocked);
            }
        }
    }

    public final int getCount() {
        return views == null ? 0 : views.size();
    }

    public final ViewTracker withDuration() {
        // Sets a fixed stagger of 20 per locked attach.
        duration = 20;
        return this;
    }

    public final void lockOffset(int offset) {
        // Ignored while already locked, so the first base offset stays in force until
        // unlockOffset.
        if (!offsetLocked) {
            offsetLocked = true;
            baseOffset = offset;
        }
    }

    public final void unlockOffset() {
        if (offsetLocked) {
            offsetLocked = false;
            baseOffset = 0;
        }
    }

    public final ListenerList getListeners() {
        // Created on first request, so trackers without listeners skip notification.
        if (listeners == null) {
            listeners = new ListenerList();
        }
        return listeners;
    }

    public static boolean isTracked(View view) {
        return trackerLists.get(view) != null;
    }

    public static void detachAll(View view) {
        ArrayList<ViewTracker> arrayList = trackerLists.get(view);
        if (arrayList != null) {
            // Each tracker seeks the view's transition to 0. Walking from the end keeps the
            // remaining indices valid if a seek leads to detachView removing that tracker from
            // this same list. The map entry is removed afterwards in any case.
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                arrayList.get(size).setAnimationDuration(view, 0);
            }
            trackerLists.remove(view);
        }
    }
}
