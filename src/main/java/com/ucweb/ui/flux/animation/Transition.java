package com.ucweb.ui.flux.animation;

import com.ucweb.ui.flux.easing.Easing;
import com.ucweb.ui.flux.easing.Easings;

/**
 * The basic class of animation.
 */
public abstract class Transition {

    /**
     * Marks a value as unset, meaning fall back to the global or default value.
     */
    static final int UNSPECIFIED = -1;

    private static final int FORWARD = 0;

    FluxAnimator animator;
    AnimatorSet callback;

    protected int startMode;
    protected int startStop;
    protected int endValue;

    protected int stopMode = FORWARD;

    protected int targetValue = UNSPECIFIED;
    protected TransitionOptions options; // local interpolator, start delay and stop mode.

    /**
     * Starts with FLAG_PREPARED and FLAG_HAS_CUSTOM_TIMER (1 | 2 = 0b0011), so a new transition
     * counts as started and as root until setCallback.
     */
    private int flags = 0b0011;
    protected Easing interpolator; // NULLABLE.
    protected float progress;

    protected int currentValue;

    // notified on start, end, stop and progress update.
    private TransitionListenerList listeners;
    // stop point used by seekToDefault().
    protected int defaultStopMode = FORWARD;

    /**
     * Clone an exactly new object and keep the same attributes.
     */
    @Override
    public Object clone() {
        // The base createCopy returns null, so clone() does too unless a subclass overrides it.
        return createCopy();
    }

    /**
     * Reverse playback, you have to make sure Transition is executable.
     *
     * @return Self for chaining
     */
    public Transition reverse() {
        return setReverse(true);
    }

    /**
     * Starts the root transition's animator.
     *
     * @param reverse play forward or reverse.
     * @return Self for chaining
     */
    public Transition setReverse(boolean reverse) {
        // Throws RuntimeException on a non-root transition; otherwise the animator is created on
        // first use.
        ensureAnimator(this).start(reverse);
        return this;
    }

    /**
     * First reset, then reverse playback.
     *
     * @return Self for chaining
     */
    public Transition reverseAll() {
        return setReverseAll(true);
    }

    /**
     * First reset, then control Transition whether to play.
     *
     * @return Self for chaining
     */
    public Transition setReverseAll(boolean reverse) {
        // Seeks to the default stop point before starting, so playback begins from it.
        seekToDefault().setReverse(reverse);
        return this;
    }

    /**
     * Jump to default position.
     *
     * @return Self for chaining
     */
    public Transition seekToDefault() {
        return seekTo(defaultStopMode);
    }

    /**
     * Jump to specify position; only for root transitions.
     *
     * @return Self for chaining
     */
    public Transition seekTo(int point) {
        checkRoot(this);

        // A root without an animator yet has nothing to stop.
        if (null != animator) {
            animator.stop(point, true, true);
        }
        return this;
    }

    /**
     * Pauses the root transition's animator.
     *
     * @return Self for chaining
     */
    public Transition finish() {
        checkRoot(this);

        if (null != animator) {
            animator.pause();
        }
        return this;
    }

    /**
     * Seeks to the animator's range scaled by the given factor.
     *
     * @return Self for chaining
     */
    public Transition setDurationScale(float scale) {
        final FluxAnimator animator = ensureAnimator(this);

        // Rounded to the nearest whole step: range 300 and scale 0.5 seek to 150.
        int seek = Math.round(animator.range * scale);
        animator.seek(seek);
        return this;
    }

    /**
     * Passes the flag to the animator's setReversed.
     *
     * @return Self for chaining
     */
    public Transition setPlayOnce(boolean flag) {
        ensureAnimator(this).setReversed(flag);
        return this;
    }

    /**
     * Passes the flag to the animator's setSticky.
     *
     * @return Self for chaining
     */
    public Transition setDelayed(boolean nextFrame) {
        ensureAnimator(this).setSticky(nextFrame);
        return this;
    }

    /**
     * Returns the animator's range, or 0 without an animator.
     */
    private int getBaseDuration() {
        return null == animator ? 0 : animator.range;
    }

    /**
     * Creates a copy; the base class returns null.
     */
    public Transition createCopy() {
        return null;
    }

    //region Chainable operator for root transition.

    /**
     * Reset basic component this transition attached.
     *
     * @param items Basic component can be attached.
     * @return Self for chaining
     */
    public Transition setTargets(Object... items) {
        return this;
    }

    /**
     * Switch to root transition.
     */
    public Transition reset() {
        return this;
    }

    /**
     * Set initial position whether a relative position to destination.
     *
     * @return Self for chaining
     */
    public Transition setFrozen(boolean flag) {
        return this;
    }

    //endregion End of chainable operator

    /**
     * Sets the stop point used by seekToDefault().
     *
     * @return Self for chaining
     */
    public Transition setDefaultStopMode(int point) {
        // Rejected because updateStartValue falls back to defaultStopMode when given UNSPECIFIED.
        if (point == UNSPECIFIED) {
            throw new RuntimeException("can't set the default stop mode unspecified.");
        }

        defaultStopMode = point;
        return this;
    }

    /**
     * Sets the stop mode and clears the local one.
     *
     * @return Self for chaining
     */
    public Transition setStopMode(int point) {
        Preconditions.checkNonNegative(point);

        // clear local stop mode.
        if (null != options) {
            // The global value replaces any local stop point.
            options.endDelay = UNSPECIFIED;
        }

        updateStopMode(point);
        return this;
    }

    /**
     * Set customized stop mode.
     *
     * @param point New mode.
     */
    protected final void updateStopMode(int point) {
        // An unchanged mode skips applyOffset.
        if (stopMode == point) {
            return;
        }

        int origin = stopMode;
        stopMode = point;

        // Called after the new mode is stored, with the previous mode as argument.
        FluxAnimator.applyOffset(this, 1, origin);
    }

    /**
     * Sets the start delay and clears the local one.
     *
     * @return Self for chaining
     */
    public Transition setDelay(int delay) {
        Preconditions.checkNonNegative(delay);
        // clear local delay.
        if (null != options) {
            options.startDelay = UNSPECIFIED;
        }

        // Set even when the delay equals the stored one.
        setFlag(FLAG_DELAY_ENABLED, true);

        // targetValue holds the start delay; saveBaseline later copies it into startStop.
        if (targetValue != delay) {
            setStartDelay(delay, false);
        }

        return this;
    }

    /**
     * Start delay is used for waiting before start animation.
     *
     * @param delay       Delay length.
     * @param saveOptions True also clears the local start delay.
     */
    protected void setStartDelay(int delay, boolean saveOptions) {
        if (saveOptions && null != options) {
            options.startDelay = UNSPECIFIED;
        }

        targetValue = delay;
    }

    /**
     * Attach to transition listener list.
     *
     * @param listener Ignored when null.
     * @return Self for chaining
     */
    public Transition addListener(TransitionListener listener) {
        if (null != listener) {
            // The list is allocated on the first non-null listener; a null listener is ignored.
            if (null == listeners) {
                listeners = new TransitionListenerList();
            }

            listeners.add(listener);
        }

        return this;
    }

    /**
     * Detach from transition listener list.
     *
     * @return Self for chaining
     */
    public Transition removeListener(TransitionListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }

        return this;
    }

    /**
     * Set interpolator to transition.
     *
     * @param interpolator null means linear.
     * @return Self for chaining
     */
    public Transition setInterpolator(Easing interpolator) {
        if (null != options) {
            options.interpolator = null;
        }

        if (null == interpolator) {
            // null is stored as LINEAR, so the interpolator is non-null after this call.
            interpolator = Easings.LINEAR;
        }

        applyInterpolator(interpolator);
        return this;
    }

    /**
     * Set animation interpolator, play when current transition is forward.
     *
     * @param interpolator  null means linear.
     * @param localReversed reversed interpolator, null means linear.
     * @return Self for chaining
     */
    public Transition setInterpolators(Easing interpolator, Easing localReversed) {
        // 1. Set same instance to all.
        if (interpolator == localReversed) {
            // Equal instances, including both null, take the single-interpolator path and clear
            // the local one.
            setInterpolator(interpolator);
            return this;
        }

        // 2. Layout interpolators.
        Easing newState = interpolator;
        Easing newLocal = localReversed;
        if (null == newState) {
            newState = Easings.LINEAR;
        }
        if (null == newLocal) {
            newLocal = Easings.LINEAR;
        }

        // 3. Swap both when playing in reverse.
        if (FluxAnimator.isActive(this)) {
            // While FluxAnimator.isActive reports this transition, the pair is swapped so the
            // applied one matches the current direction.
            Easing temp = newState;
            newState = newLocal;
            newLocal = temp;
        }

        // 4. Alloc options holder.
        if (null == options) {
            options = new TransitionOptions();
        }

        // 5. Save and apply.
        options.interpolator = newLocal;
        applyInterpolator(newState);
        return this;
    }

    /**
     * Apply global interpolator.
     *
     * @param interpolator Can't be null.
     */
    private void applyInterpolator(Easing interpolator) {
        // The flag is set even when the interpolator is already in place.
        setFlag(FLAG_REPEAT_ENABLED, true);
        if (this.interpolator != interpolator) {
            setInterpolatorValue(interpolator, false);
        }
    }

    /**
     * Apply sources interpolator.
     *
     * @param interpolator      New interpolator, can't be null.
     * @param ignoreInterpolaor True also clears the local interpolator.
     */
    protected void setInterpolatorValue(Easing interpolator, boolean ignoreInterpolaor) {
        if (ignoreInterpolaor && null != options) {
            options.interpolator = null;
        }

        this.interpolator = interpolator;
    }

    public final boolean isStarted() {
        return hasFlag(FLAG_PREPARED);
    }

    public final boolean isPlaying() {
        return FluxAnimator.isRunning(this);
    }

    public final boolean isReverse() {
        return FluxAnimator.isActive(this);
    }

    protected void notifyStart() {
        if (null != listeners) {
            for (TransitionListener listener : listeners.store) {
                listener.onStart(this);
            }
        }
    }

    protected void notifyEnd(boolean cancelled) {
        if (null != listeners) {
            for (TransitionListener listener : listeners.store) {
                listener.onEnd(this, cancelled);
            }
        }
    }

    protected void notifyPause() {
        if (null != listeners) {
            for (TransitionListener listener : listeners.store) {
            }
        }
    }

    protected void notifyResume() {
        if (null != listeners) {
            for (TransitionListener listener : listeners.store) {
            }
        }
    }

    protected void notifyCancel() {
        if (null != listeners) {
            for (TransitionListener listener : listeners.store) {

            }
        }
    }

    protected void notifyStep() {
        if (null != listeners) {
            for (TransitionListener listener : listeners.store) {
            }
        }
    }

    protected final void notifyStopped() {
        if (null != listeners) {
            for (TransitionListener listener : listeners.store) {
                listener.onStop();
            }
        }
    }

    protected final void notifyRestart() {
        if (null != listeners) {
            for (TransitionListener listener : listeners.store) {
            }
        }
    }

    protected boolean updateProgress(float rate, boolean force) {
        // Listeners hear only about changed or forced rates; the result is true either way.
        if (force || this.progress != rate) {
            this.progress = rate;

            if (null != listeners) {
                for (TransitionListener listener : listeners.store) {
                    listener.onUpdate(this);
                }

                return true;
            }
        }

        return true;
    }

    final boolean applyValue(int value) {
        // A repeated value is ignored unless FLAG_VALUE_END is set; that flag is then cleared and
        // the value processed again.
        if (currentValue == value) {
            boolean change = hasFlag(FLAG_VALUE_END);
            if (change) {
                setFlag(FLAG_VALUE_END, false);
            }

            if (!change) {
                return true;
            }
        }

        currentValue = value;
        // Marks the value as past startStop; isDone() reads this flag.
        setFlag(FLAG_VALUE_LAYOUT, currentValue > startStop);

        float rate;
        // Negative values give 0 and a zero startStop gives 1; otherwise a clamped ratio: 50 of
        // 200 gives 0.25, 250 of 200 gives 1.
        if (value < 0) {
            rate = 0F;
        } else if (startStop == 0) {
            rate = 1F;
        } else {
            rate = Math.min(1F, Math.max(0, (float) value / startStop));
        }

        return updateProgress(rate, false);
    }

    /**
     * Refresh animator start value.
     *
     * @param point New start point.
     */
    protected void updateStartValue(int point) {
        // Fallback order: argument, then defaultStopMode, then FORWARD.
        if (point == UNSPECIFIED) {
            point = defaultStopMode;
            if (point == UNSPECIFIED) {
                point = FORWARD;
            }
        }

        float old = currentValue;

        boolean tail;
        // 1 and 2 pick the full duration or 0 by direction, 2 the opposite of 1; 3 and 4 pin to 0
        // or the duration; all subtract endValue. Range 300, endValue 20, point 4 gives 280.
        switch (point) {
            case 1:
                tail = FluxAnimator.isActive(this);
                currentValue = (tail ? getBaseDuration() : 0) - endValue;
                break;
            case 2:
                tail = !FluxAnimator.isActive(this);
                currentValue = (tail ? getBaseDuration() : 0) - endValue;
                break;
            case 3:
                currentValue = -endValue;
                break;
            case 4:
                currentValue = getBaseDuration() - endValue;
                break;
            case 0:
            default:
                break;
        }

        // mark the value changed when the start value moved.
        if (old != currentValue) {
            // Keeps the next applyValue from skipping an equal value.
            setFlag(FLAG_VALUE_END, true);
        }
    }

    protected void saveBaseline() {
        // Snapshots the start delay and stop mode used for this run.
        startStop = targetValue;
        startMode = stopMode;
    }

    protected void applyStartOffset(int start) {
        // Measured from the saved stop mode: startMode 2 and start 10 give 12.
        endValue = startMode + start;
    }

    /**
     * Prepares the values before playing.
     */
    protected void onPrepare() {
    }

    protected boolean canStart() {
        return false;
    }

    /**
     * Copy attributes of current node to clone.
     *
     * @param dst The destination object you want to bind.
     * @return Original destination object.
     */
    protected Transition copyInto(Transition dst) {
        dst.flags = flags;
        dst.targetValue = targetValue;
        dst.stopMode = stopMode;

        dst.interpolator = interpolator;
        dst.defaultStopMode = defaultStopMode;

        // The copy gets its own listener list, so adding to one does not affect the other.
        dst.listeners = null == listeners ? null : listeners.copy();

        // copy local options.
        if (null != options) {
            // Copied into a new holder so the copy's local settings change independently.
            TransitionOptions dstOptions = new TransitionOptions();
            dstOptions.startDelay = options.startDelay;
            dstOptions.endDelay = options.endDelay;
            dstOptions.interpolator = options.interpolator;

            dst.options = dstOptions;
        }

        // Only a root transition that already has an animator gets its own animator copy.
        if (hasFlag(FLAG_HAS_CUSTOM_TIMER) && null != animator) {
            dst.animator = animator.copyTo(new FluxAnimator(dst));
        }

        return dst;
    }

    protected boolean isFinished() {
        return false;
    }

    protected final void setCallback(AnimatorSet callback) {
        this.callback = callback;
        // A transition driven by an AnimatorSet is no longer root; clearCallback makes it root
        // again.
        setFlag(FLAG_HAS_CUSTOM_TIMER, false);
    }

    protected final void clearCallback() {
        callback = null;
        setFlag(FLAG_HAS_CUSTOM_TIMER, true);
    }

    protected final boolean isDelayed() {
        return hasFlag(FLAG_DELAY_ENABLED);
    }

    protected final boolean isRepeating() {
        return hasFlag(FLAG_REPEAT_ENABLED);
    }

    private static void checkRoot(Transition transition) {
        // Root means FLAG_HAS_CUSTOM_TIMER is set.
        if (transition.hasFlag(FLAG_HAS_CUSTOM_TIMER)) {
            return;
        }

        throw new RuntimeException("Not root transition.");
    }

    private static FluxAnimator ensureAnimator(Transition transition) {
        checkRoot(transition);

        if (null == transition.animator) {
            new FluxAnimator(transition);
        }

        return transition.animator;
    }

    protected static void checkNotPlaying(Transition transition) {
        // Throws RuntimeException while running, so structural setters fail during playback.
        if (FluxAnimator.isRunning(transition)) {
            throw new RuntimeException("Unsupported operation when playing");
        }
    }

    // -- Bitflags Methods --

    /** Animation status flags */
    private static final int FLAG_PREPARED = 1;
    /** Root transition with its own animator. */
    private static final int FLAG_HAS_CUSTOM_TIMER = 2;
    /** Set once a delay has been applied. */
    private static final int FLAG_DELAY_ENABLED = 4;
    /** Set once an interpolator has been applied. */
    private static final int FLAG_REPEAT_ENABLED = 8;
    /** Current value changed and needs a refresh. */
    private static final int FLAG_VALUE_END = 16;
    /** Current value is past the effective length. */
    private static final int FLAG_VALUE_LAYOUT = 32;

    final boolean isDone() {
        return hasFlag(FLAG_VALUE_LAYOUT);
    }

    private void setFlag(int flag, boolean open) {
        if (open) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
