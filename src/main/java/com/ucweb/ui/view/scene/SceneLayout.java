/*
 * Keeps a stack of scene views and animates changes to it by draining commands that a
 * SceneController queues. Commands are taken in order once a size is known. Push and pop start a
 * transition and stop the drain, while remove, insert and update-top only rewrite the entry list.
 * A transition is prepared in startTransition, starts animating in checkReady after three ready
 * signals, and ends in reset, which resumes the drain.
 */
package com.ucweb.ui.view.scene;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.Pair;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.Lists;
import com.ucweb.base.model.PooledMap;
import com.ucweb.ui.util.LayoutConstants;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;
import com.ucweb.ui.flux.animation.AnimatorSet;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;

import java.util.ArrayList;

public class SceneLayout extends FrameLayoutCompat {
    /**
     * Drains only when a size is known, no transition is in progress and the event is a command
     * change. Otherwise commands wait in the controller until onMeasure or reset drains them.
     */
    private final EventListener stateListener = new EventListener() {
        @Override
        public final void onEvent(final Object emitter, final int flags, final Object message) {
            if (vipToken && state == STATE_NORMAL && flags == SceneController.FLAG_COMMAND_CHANGED) {
                processQueue();
            }
        }
    };

    protected SceneController controller;
    /**
     * Set once a nonzero size has reached the controller; until then queued commands are left in
     * place.
     */
    boolean               vipToken;
    int            state = STATE_NORMAL;

    /**
     * Scene stack, bottom first; the last entry is the visible scene.
     */
    private final ArrayList<SceneEntry> entries = new ArrayList<SceneEntry>();
    /**
     * Shared end action for both transitions; each run counts one of the three signals that
     * checkReady waits for.
     */
    private final Runnable  finishCallback = new Runnable() {
        @Override
        public final void run() {
            checkReady();
        }
    };
    /**
     * Plays the incoming animator; its end listener flushes the controller and then calls reset.
     */
    private final AnimatorSet animator;

    /**
     * --- runtime states ---
     */
    private View            previousView, currentView;
    private FrameLayoutCompat backdrop;
    private boolean           layoutDone, reversed;
    /**
     * Ready signals for the current transition; checkReady starts the animation at 3 and sets this
     * back to 0.
     */
    private int pendingCount;

    private SceneTransition         outgoing;
    private AnimatedSceneTransition incoming;
    private PooledMap                    callback;

    public SceneLayout(Context context) {
        super(context);
        animator = AnimatorSet.of();
        animator.setListener(new TransitionListener() {
            @Override
            public final void onEnd(Transition transition, boolean success) {
                controller.flush();
                reset();
            }
        });
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public final SceneController setController(final SceneController controller) {
        SceneController old = this.controller;
        this.controller = InstanceCache.registerWeak(controller);
        if (LayoutConstants.isAttached(this)) {
            controller.getObserver().addListener(stateListener, SceneController.FLAG_COMMAND_CHANGED);
        }
        // If this view already has a size, commands can be drained right away, so the token is set
        // and the size is passed on.
        if (getWidth() != 0 && getHeight() != 0) {
            this.vipToken = true;
            controller.setSize(getWidth(), getHeight());
        } else {
            vipToken = false;
        }
        return controller;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.controller != null) {
            this.controller.getObserver().addListener(stateListener, SceneController.FLAG_COMMAND_CHANGED);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.controller != null) {
            // Removing the listener on detach stops a detached layout from reacting to queued
            // commands; attach adds it back.
            this.controller.getObserver().remove(stateListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = View.MeasureSpec.getSize(widthMeasureSpec);
        final int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if (this.controller != null) {
            this.controller.setSize(w, h);
            // The first measure with a controller marks the size as known and drains commands
            // queued before it, before super.onMeasure runs.
            if (!vipToken) {
                vipToken = true;
                processQueue();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void processQueue() {
        SceneController c = controller;
        // Takes commands first-in first-out. A push or pop that starts a transition returns at
        // once and leaves the rest queued until reset drains again. A break only leaves the
        // switch, so a skipped command is dropped and the loop goes on.
        while (true) {
            Pair<Integer, Object[]> cmd = c.takeCommand();
            if (cmd == null) {
                break;
            }
            final Object[] args = cmd.second;
            switch (cmd.first) {
                case 1: // push
                    final SceneTransition push = (SceneTransition) args[0];
                    final AnimatedSceneTransition enter = (AnimatedSceneTransition) args[1];
                    final int viewId = (Integer) args[2];
                    final PooledMap callback = (PooledMap) args[3];
                    // A push is dropped while a transition is in progress, when its view already
                    // has a parent, or when it is already the top view.
                    if (state != STATE_NORMAL) {
                        break;
                    }
                    final View view = c.getView(viewId);
                    if (view.getParent() != null) {
                        break;
                    }

                    View topView = entries.isEmpty() ? null : Lists.last(entries).view;
                    if (view == topView) {
                        break;
                    }
                    // Forward push: the old top becomes previousView and the new view becomes
                    // currentView. The entry keeps both transitions so a later pop can replay
                    // them.
                    this.reversed = false;
                    this.callback = callback;
                    this.incoming = enter;
                    this.outgoing = push;
                    this.currentView = view;
                    this.previousView = topView;
                    SceneEntry newEntry = new SceneEntry(push, enter, viewId, view);
                    entries.add(newEntry);
                    if (incoming != null) {
                        incoming.setBoundView(currentView);
                    }
                    if (outgoing != null) {
                        outgoing.setBoundView(previousView);
                    }
                    startTransition();
                    return;
                case 2: // pop
                    final PooledMap popCallback = (PooledMap) args[0];
                    final int depth = entries.size();
                    // With one entry or fewer, nothing can be revealed, so the pop is dropped and
                    // the controller dispatches event 3 instead.
                    if (state != STATE_NORMAL || depth <= 1) {
                        c.requestRemove();
                        break;
                    }
                    SceneEntry popEntry = Lists.last(entries);
                    this.reversed = true;
                    this.callback = popCallback;
                    // A pop replays the top entry's own transitions. currentView becomes the
                    // revealed entry and previousView the popped one, and the bound views swap to
                    // match, so each transition stays bound to the view it had on push.
                    this.incoming = popEntry.enterTransition;
                    this.outgoing = popEntry.exitTransition;
                    this.currentView = depth > 1 ? entries.get(depth - 2).view : null;
                    this.previousView = popEntry.view;
                    entries.remove(depth - 1);
                    if (incoming != null) {
                        incoming.setBoundView(previousView);
                    }
                    if (outgoing != null) {
                        outgoing.setBoundView(currentView);
                    }
                    startTransition();
                    return;
                case 3: // remove entries below the top
                    final int start = (Integer) args[0];
                    final int count = (Integer) args[1];
                    Preconditions.assertThat(start < 0 && count > 0 && count < entries.size(), "");
                    if (count > 0) {
                        final ArrayList<SceneEntry> stack = entries;
                        // start counts from the top, with -1 the entry just below it. For
                        // [A,B,C,D] with start -1 and count 1: pos = 2 and end = 2, D takes C's
                        // exit transition, and C is removed, leaving [A,B,D]. Entries are removed
                        // from pos downward so lower indexes stay valid.
                        int pos = stack.size() - 1 + start;
                        int end = pos - count + 1;
                        stack.get(pos + 1).exitTransition = stack.get(end).exitTransition; // bind exit transition of top
                        for (int i = pos; i >= end; --i) {
                            stack.remove(i);
                        }
                    }
                    break;
                case 4: // insert
                    final int index = (Integer) args[0];
                    final AnimatedSceneTransition insertEnter = (AnimatedSceneTransition) args[1];
                    final int insertViewId = (Integer) args[2];
                    final SceneTransition insertPush = (SceneTransition) args[3];

                    // Index 0 means the top position, so the new entry lands just below the top.
                    // For [A,B]: insertAt = 1, B hands its exit transition to the new entry N and
                    // takes insertPush, giving [A,N,B]. On an empty stack insertAt is clamped to 0
                    // and N has no exit transition.
                    int insertAt = Math.max(entries.size() - 1 + index, 0);
                    // the new entry takes over the exit transition of the entry it is inserted before
                    SceneTransition bindPush = null;
                    if (!entries.isEmpty()) {
                        SceneEntry topEntry = entries.get(insertAt);
                        bindPush = topEntry.exitTransition;
                        topEntry.exitTransition = insertPush;
                    }
                    final SceneEntry insertEntry = new SceneEntry(bindPush, insertEnter, insertViewId,
                            c.getView(insertViewId));
                    entries.add(insertAt, insertEntry);
                    break;
                case 5: // update top
                    final int topPos = (Integer) args[0];
                    final SceneTransition mutateExit = (SceneTransition) args[1];
                    final AnimatedSceneTransition mutateEnter = (AnimatedSceneTransition) args[2];

                    // Offset 0 addresses the top. Both transitions are replaced, null included,
                    // and an empty stack gives -1, so nothing changes.
                    int topEntryIndex = entries.size() - 1 + topPos;
                    if (topEntryIndex >= 0) {
                        SceneEntry topEntry = entries.get(topEntryIndex);
                        topEntry.exitTransition = mutateExit;
                        topEntry.enterTransition = mutateEnter;
                    }
                    break;
            }
        }
    }

    @Override
    protected void finalize() {
        // Drops the controller's weak registration when this layout is collected.
        if (this.controller != null) {
            InstanceCache.removeWeak(this.controller);
        }
    }

    private void startTransition() {
        // From here until reset, the state listener ignores commands, pushes are refused and
        // pre-IME key events are consumed.
        state = STATE_RUNNING;
        final boolean reversed = this.reversed;
        final PooledMap callback = this.callback;
        if (previousView != null
                && previousView instanceof SceneContent) {
            ((SceneContent) previousView).onCleanup();
        }
        if (this.currentView != null) {
            // The incoming view is detached from any former parent. It is added above the present
            // child on a push, or below it on a pop, and stays invisible until checkReady.
            if (this.currentView.getParent() != null) {
                ((ViewGroup) currentView.getParent()).removeView(currentView);
            }
            ViewPropertyProxy.resetLayer(this.currentView);
            int dropIndex = 0;
            if (getChildCount() > 0) {
                // a pushed view goes above the present one, a revealed one below it
                dropIndex = !reversed ? 1 : 0;
            }
            addView(this.currentView, dropIndex, LayoutConstants.DEFAULT_LAYOUT_PARAMS);
            ViewPropertyProxy.setVisibility(this.currentView, View.INVISIBLE);
            if (this.currentView instanceof SceneContent) {
                ((SceneContent) this.currentView).onShow(reversed, callback);
            }
        }
        // Clearing this makes the next onLayout count as the third ready signal.
        layoutDone = false;
        if (this.backdrop != null) {
            ViewPropertyProxy.setVisibility(backdrop, View.VISIBLE);
        }
        // runEndAction runs finishCallback immediately, so each transition, or its absence, adds
        // one signal here; the layout pass gives the third.
        if (this.outgoing != null) {
            this.outgoing.setEndAction(this.finishCallback)
                    .runEndAction();
        } else {
            checkReady();
        }
        if (this.incoming != null) {
            this.incoming.setEndAction(this.finishCallback)
                    .runEndAction();
        } else {
            checkReady();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout pass after a transition starts counts as a signal.
        if (state == STATE_RUNNING && !layoutDone) {
            layoutDone = true;
            checkReady();
        }
    }

    /**
     * Starts the animation once both transitions have finished and the first layout pass is done.
     */
    final void checkReady() {
        // Fires on the third signal: outgoing, incoming and layout.
        if (++pendingCount == 3) {
            pendingCount = 0;
            state = SceneLayout.STATE_PAUSED;
            if (currentView != null) {
                ViewPropertyProxy.setVisibility(currentView, View.VISIBLE);
            }
            final boolean reverse = this.reversed;
            Transition incomingAni = null;
            if (this.incoming != null) {
                AnimatedSceneTransition n = this.incoming;
                incomingAni = n.getAnimator();
                if (incomingAni == null) {
                } else if (reverse) {
                    // Targets are ordered covered view first, pushed view second, in both
                    // directions. On a pop, currentView is the revealed view and previousView the
                    // popped one, and auto-reverse then plays the push animation backwards.
                    incomingAni.setTargets(this.currentView, this.previousView);
                } else {
                    incomingAni.setTargets(this.previousView, this.currentView);
                }
            }

            animator.setChildren(null, null, incomingAni)
                    .setAutoReverse(reverse)
                    .startFromBeginning();
        }
    }

    /**
     * Ends a transition by detaching the outgoing view, notifying the contents and transitions,
     * recycling the message, clearing runtime state and draining any commands queued in the
     * meantime.
     */
    final void reset() {
        if (previousView != null) {
            ViewPropertyProxy.resetLayer(previousView);
            // Only the visible scene stays a child; a covered or popped view is added again when
            // it is revealed.
            removeView(previousView);
        }
        if (backdrop != null) {
            ViewPropertyProxy.resetLayer(backdrop);
            ViewPropertyProxy.setVisibility(backdrop, View.GONE);
        }
        // onHide goes to the view that left and onDismiss to the view now shown, both after the
        // outgoing view is removed.
        if (previousView != null &&
                previousView instanceof SceneContent) {
            ((SceneContent) previousView).onHide();
        }
        if (currentView != null && currentView instanceof SceneContent) {
            ((SceneContent) currentView).onDismiss(reversed, callback);
        }
        final boolean reverse = this.reversed;
        if (this.incoming != null) {
            this.incoming.onEnd(reverse);
            this.incoming.setBoundView(null);
        }
        if (this.outgoing != null) {
            this.outgoing.onEnd(reverse);
            this.outgoing.setBoundView(null);
        }
        // The message is recycled after onDismiss, so contents should not hold it past that call.
        if (this.callback != null) {
            this.callback.recycle();
            this.callback = null;
        }
        this.incoming = null;
        this.outgoing = null;
        this.previousView = null;
        this.currentView = null;
        animator.reset();
        // The state must be normal before draining, or a queued push or pop would be dropped.
        state = SceneLayout.STATE_NORMAL;
        if (this.controller != null) {
            processQueue();
        }
    }

    public final int getDepth() {
        return entries.size();
    }

    public final View getCurrentView() {
        return entries.isEmpty() ? null : Lists.last(entries).view;
    }

    public final int getCurrentId() {
        // Returns -1 when the stack is empty.
        return entries.isEmpty() ? -1 : Lists.last(entries).viewId;
    }

    @Override
    protected final boolean shouldDispatchTouch() {
        // Reports true while a transition is running or paused.
        return state != STATE_NORMAL;
    }

    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) {
        // While a transition is in progress, key events are consumed before the IME sees them.
        return state == STATE_NORMAL ? super.dispatchKeyEventPreIme(event) : true;
    }

    /**
     * Normal when idle, running from startTransition until all three ready signals arrive, and
     * paused while the animator plays until reset.
     */
    public static final byte STATE_NORMAL      = 1;
    public static final byte STATE_RUNNING     = 2;
    public static final byte STATE_PAUSED      = 3;
}
