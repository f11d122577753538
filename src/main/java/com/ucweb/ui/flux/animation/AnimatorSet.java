/*
 * Groups transitions so they run together or one after another as one transition. setChildren
 * makes the set each child's callback and pushes the set's delay and easing to children whose
 * isDelayed or isRepeating is false; invalidateBaseDuration clears those callbacks again.
 * Lifecycle notifications, start values, resets and freeze flags are passed to every child, and
 * for notifications the children hear first and the set's own base notification runs after.
 * saveBaseline lays the children out on one timeline, back to back when playSequentially is 1 and
 * otherwise by the latest child end, and stores the total on the set.
 */
package com.ucweb.ui.flux.animation;

import com.ucweb.ui.flux.easing.Easing;

import java.util.ArrayList;

public final class AnimatorSet extends Transition {

    /**
     * With no arguments the set gets an empty children array, so every loop over children runs
     * zero times.
     */
    public static AnimatorSet of(final Transition... transitions) {
        return new AnimatorSet().setChildren(transitions);
    }

    /**
     * Same as of, then switches saveBaseline to back-to-back layout; the flag is set after
     * setChildren, so the children are already attached.
     */
    public static AnimatorSet sequence(final Transition... transitions) {
        final AnimatorSet set = of(transitions);
        set.playSequentially = 1;
        return set;
    }

    /**
     * Non-null once of or createCopy returns, and free of nulls because setChildren drops them.
     */
    Transition[] children;
    /**
     * When non-null, setValues rebuilds the children from stagger.target instead of passing the
     * values down.
     */
    Stagger stagger;
    // 0 plays the children together, 1 plays them one after another
    int playSequentially = 0;

    private AnimatorSet() {
        // -1 is the marker that updateStartValue treats as "no mode chosen".
        this.defaultStopMode = -1;
    }

    // -- Transition override methods.

    @Override
    public final Transition setInterpolators(final Easing lower, final Easing upper) {
        // setRange calls the base setInterpolators, so this does not loop back into itself.
        return this.setRange(lower, upper);
    }

    @Override
    protected final Transition copyInto(final Transition target) {
        // checkRoot runs the base copy and then gives the target its own copies of the children.
        return this.checkRoot(target);
    }

    @Override
    public final Transition setTargets(final Object... values) {
        return this.setValues(values);
    }

    @Override
    public final Transition setDurationScale(final float scale) {
        super.setDurationScale(scale);
        return this;
    }

    @Override
    public final Transition setInterpolator(final Easing interpolator) {
        super.setInterpolator(interpolator);
        return this;
    }

    @Override
    public final Transition addListener(final TransitionListener listener) {
        super.addListener(listener);
        return this;
    }

    @Override
    public final Transition removeListener(final TransitionListener listener) {
        super.removeListener(listener);
        return this;
    }

    @Override
    public final Transition setFrozen(final boolean frozen) {
        // Only the children are frozen or unfrozen; the base setFrozen is never called for the set
        // itself.
        return this.setChildrenEnabled(frozen);
    }

    @Override
    public final Transition setReverse(final boolean reverse) {
        super.setReverse(reverse);
        return this;
    }

    @Override
    public final Transition setReverseAll(final boolean reverse) {
        super.setReverseAll(reverse);
        return this;
    }

    @Override
    public final Transition setPlayOnce(final boolean playOnce) {
        super.setPlayOnce(playOnce);
        return this;
    }

    @Override
    public final Transition seekTo(final int millis) {
        super.seekTo(millis);
        return this;
    }

    @Override
    public final Transition setDelayed(final boolean delayed) {
        super.setDelayed(delayed);
        return this;
    }

    @Override
    public final Transition setDefaultStopMode(final int mode) {
        super.setDefaultStopMode(mode);
        return this;
    }

    @Override
    public final Transition reset() {
        // Resets the children only; the base reset is not called.
        for (final Transition child : this.children) {
            child.reset();
        }
        return this;
    }

    @Override
    public final Transition setStopMode(final int mode) {
        super.setStopMode(mode);
        return this;
    }

    @Override
    public final Transition reverse() {
        super.reverse();
        return this;
    }

    @Override
    public final Transition reverseAll() {
        super.reverseAll();
        return this;
    }

    @Override
    public final Transition setDelay(final int delay) {
        super.setDelay(delay);
        return this;
    }

    @Override
    public final Transition seekToDefault() {
        super.seekToDefault();
        return this;
    }

    @Override
    public final Transition finish() {
        super.finish();
        return this;
    }

    @Override
    public final Transition createCopy() {
        return this.checkRoot(new AnimatorSet());
    }

    public AnimatorSet setChildren(final Transition... children) {
        checkNotPlaying(this);
        if (this.children != null) {
            // detach the current children
            super.setPlayOnce(false);
            // Clears the old children's callbacks and, when this set has an animator, detaches
            // each of them from it.
            this.invalidateBaseDuration();
        }

        // With an empty argument the children field is not reassigned, unless it was never set.
        if (children.length > 0) {
            final ArrayList<Transition> list = new ArrayList<>(children.length);
            // Read once so every new child is offered the same delay and easing.
            final int delay = this.targetValue;
            final Easing interpolator = this.interpolator;
            // -1 means no delay was set on this set, and a null interpolator means no easing to
            // pass down.
            final boolean isDelayed = delay != -1;
            final boolean isRepeating = interpolator != null;

            for (final Transition child : children) {
                // Null entries are skipped, so of(a, null, b) gives a two-child set.
                if (child == null) {
                    continue;
                }
                list.add(child);
                checkNotPlaying(child);
                // Makes this set the child's callback; invalidateBaseDuration undoes this when the
                // children are replaced.
                child.setCallback(this);

                // apply delay if it's needed
                if (!child.isDelayed() && isDelayed) {
                    child.setStartDelay(delay, false);
                }

                // apply interpolator if it's needed
                if (!child.isRepeating() && isRepeating) {
                    child.setInterpolatorValue(interpolator, false);
                }
            }
            // Sized from the filtered list, so if every argument was null the set ends up with an
            // empty array.
            this.children = new Transition[list.size()];
            list.toArray(this.children);
        } else if (this.children == null) {
            this.children = new Transition[0];
        }

        // request layout
        FluxAnimator.requestLayout(this);
        return this;
    }

    /**
     * Follows indexPath through nested sets: getChild(1, 0) takes children[1] as an AnimatorSet,
     * then its children[0] as a TransitionSet. Every index but the last must land on an
     * AnimatorSet or the cast throws ClassCastException, and an empty path throws
     * ArrayIndexOutOfBoundsException.
     */
    public TransitionSet getChild(final int ...indexPath) {
        AnimatorSet result = this;
        for (int i = 0, len = indexPath.length - 1; i < len; ++i) {
            result = (AnimatorSet) result.children[indexPath[i]];
        }
        return (TransitionSet) result.children[indexPath[indexPath.length - 1]];
    }

    public void invalidateBaseDuration() {
        checkNotPlaying(this);
        // Read once before the loop; children are detached from the animator only when this set
        // has one.
        final boolean hasAnimator = this.animator != null;
        // With null or empty children nothing happens, not even the layout request.
        if (this.children != null && this.children.length > 0) {
            for (final Transition child : this.children) {
                child.clearCallback();
                if (hasAnimator) {
                    FluxAnimator.attach(child, null);
                }
            }
            FluxAnimator.requestLayout(this);
        }
    }

    public AnimatorSet setChildrenEnabled(final boolean enabled) {
        for (final Transition child : this.children) {
            child.setFrozen(enabled);
        }
        return this;
    }

    @Override
    protected void updateStartValue(final int fromValue) {
        // -1 means the caller gave no value, so the set's defaultStopMode is used; the constructor
        // also sets that to -1, so until setDefaultStopMode is called the children still receive
        // -1.
        final int select = fromValue != -1 ? fromValue : this.defaultStopMode;
        for (final Transition child : this.children) {
            child.updateStartValue(select);
        }
    }

    @Override
    protected void notifyStart() {
        // Children are told first and then the set's own base notification runs; every notify
        // method below keeps this order.
        for (final Transition child : this.children) {
            child.notifyStart();
        }
        super.notifyStart();
    }

    @Override
    protected void notifyPause() {
        for (final Transition child : this.children) {
            child.notifyPause();
        }
        super.notifyPause();
    }

    @Override
    protected void notifyResume() {
        for (final Transition child : this.children) {
            child.notifyResume();
        }
        super.notifyResume();
    }

    @Override
    protected void notifyEnd(final boolean complete) {
        for (final Transition child : this.children) {
            child.notifyEnd(complete);
        }
        super.notifyEnd(complete);
    }

    @Override
    protected void notifyCancel() {
        for (final Transition child : this.children) {
            child.notifyCancel();
        }
        super.notifyCancel();
    }

    @Override
    protected void notifyStep() {
        for (final Transition child : this.children) {
            child.notifyStep();
        }
        super.notifyStep();
    }

    private ValuesApplier valuesApplier;

    public AnimatorSet setValues(final Object... values) {
        checkNotPlaying(this);
        // Null or empty values leave the set unchanged.
        if (values != null && values.length > 0) {
            // A stagger takes precedence over a ValuesApplier; with neither, every child gets the
            // whole values array.
            if (this.stagger != null) {
                // process values
                final Transition target = this.stagger.target;
                final Transition[] transitions = new Transition[values.length];
                // One copy of stagger.target per value, and getOffset is called once per copy, so
                // three values give three children, each with the offset from its own call.
                for (int i = 0, len = transitions.length; i < len; ++i) {
                    transitions[i] = target.createCopy()
                            .setStopMode(this.stagger.getOffset())
                            .setTargets(values[i])
                    ;
                }
                // Goes through setChildren, so the old children are detached and the copies get
                // this set's delay and easing.
                this.setChildren(transitions);
                return this;
            } else if (this.valuesApplier != null) {
                this.valuesApplier.apply(this, values);
            } else {
                for (final Transition child : this.children) {
                    child.setTargets(values);
                }
            }
        }
        return this;
    }

    public AnimatorSet setValuesApplier(final ValuesApplier applier) {
        this.valuesApplier = applier;
        return this;
    }

    @Override
    protected void setStartDelay(final int delay, final boolean broadcast) {
        // Unlike setChildren, children here get broadcast true, and those with isDelayed true are
        // skipped; the caller's broadcast flag only reaches the base call.
        for (final Transition transition : this.children) {
            if (!transition.isDelayed()) {
                transition.setStartDelay(delay, true);
            }
        }
        super.setStartDelay(delay, broadcast);
    }

    @Override
    protected void setInterpolatorValue(final Easing interpolator, final boolean broadcast) {
        // Same pattern for easing, skipping children whose isRepeating is true.
        for (final Transition transition : this.children) {
            if (!transition.isRepeating()) {
                transition.setInterpolatorValue(interpolator, true);
            }
        }
        super.setInterpolatorValue(interpolator, broadcast);
    }

    @Override
    protected void saveBaseline() {
        // Children lay out first so nested sets have their own startStop totals ready before they
        // are summed here.
        for (final Transition child : this.children) {
            child.saveBaseline();
        }
        final int total;

        if (this.playSequentially == 1) {
            int time = 0;
            for (final Transition child : this.children) {
                // Each child starts at the running time plus its stopMode and the time moves to
                // its end: stopMode 0 and 100 with startStop 300 and 200 give startMode 0 and 400
                // and a total of 600. Sequential mode overwrites each child's startMode.
                time = (child.startMode = time + child.stopMode) + child.startStop;
            }
            total = time;
        } else {
            // The total is the latest startMode + startStop over all children: startMode 0 and 50
            // with startStop 300 and 200 give 300, and no children give 0.
            int time = 0;
            for (final Transition child : this.children) {
                final int end = child.startMode + child.startStop;
                if (end > time) {
                    time = end;
                }
            }
            total = time;
        }
        this.startStop = total;
        this.startMode = this.stopMode;
    }

    @Override
    protected void applyStartOffset(final int offset) {
        super.applyStartOffset(offset);
        for (final Transition child : this.children) {
            // Each child receives this set's endValue, read after the base call returns, rather
            // than the offset argument.
            child.applyStartOffset(this.endValue);
        }
    }

    private AnimatorSet checkRoot(final Transition target) {
        super.copyInto(target);
        // Throws ClassCastException unless target is an AnimatorSet.
        final AnimatorSet set = (AnimatorSet) target;
        set.playSequentially = this.playSequentially;
        final Transition[] copies = new Transition[this.children.length];
        int i = 0;
        for (final Transition transition : this.children) {
            // Each child is copied with createCopy, so the copy shares no child objects with this
            // set; nested sets copy their own children the same way.
            copies[i++] = transition.createCopy();
        }
        // setChildren makes the copy the callback of the new children and passes the copy's delay
        // and easing down to them.
        set.setChildren(copies);
        return set;
    }

    @Override
    protected boolean isFinished() {
        // Reports true whatever state the children are in.
        return true;
    }

    /**
     * These public wrappers call the base methods directly; the matching overrides above also end
     * in the same base methods, so both routes behave alike.
     */
    public AnimatorSet startFromBeginning() {
        super.reverse();
        return this;
    }

    public AnimatorSet reverseChildren() {
        super.reverseAll();
        return this;
    }

    public AnimatorSet disableChildren() {
        // Same as setReverseAll(false).
        super.setReverseAll(false);
        return this;
    }

    public AnimatorSet finishChildren() {
        super.seekToDefault();
        return this;
    }

    public AnimatorSet setAutoReverse(final boolean autoReverse) {
        super.setPlayOnce(autoReverse);
        return this;
    }

    public AnimatorSet setSpeedTwice() {
        // Same as setDefaultStopMode(2); updateStartValue passes that value to children when it is
        // given -1.
        super.setDefaultStopMode(2);
        return this;
    }

    public AnimatorSet enableLoop() {
        super.setDelayed(true);
        return this;
    }

    public AnimatorSet hasFlag(final int mode) {
        super.setStopMode(mode);
        return this;
    }

    public AnimatorSet setRepeatCount(int count) {
        // Forwards count to the base setDelay.
        super.setDelay(count);
        return this;
    }

    public AnimatorSet applyInterpolator(Easing interpolator) {
        super.setInterpolator(interpolator);
        return this;
    }

    public AnimatorSet setRange(Easing lower, Easing upper) {
        super.setInterpolators(lower, upper);
        return this;
    }

    public AnimatorSet setListener(TransitionListener listener) {
        // Goes to the base addListener, just as addListener does.
        super.addListener(listener);
        return this;
    }
}
