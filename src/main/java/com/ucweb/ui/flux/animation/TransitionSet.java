/*
 * Animates a group of targets together: each non-null target is wrapped by a PropertyFactory into
 * an AnimatedProperty for the current property type, and every progress update eases the rate once
 * and pushes that value to each live property. The private bit set flags2 records whether values
 * must be pushed again (FLAG_PREPARING), whether updates wait until onPrepare has read the
 * targets' current values (FLAG_HOLD_DOWN), whether an explicit start target exists
 * (FLAG_REVERSED) and relative mode (FLAG_VALUE_LAYOUT). On the first update after a change, a
 * lazily built TransitionSetValueSource supplies the start, end or current values. Many overrides
 * only forward to ValueAnimator and return this set for chaining.
 */
package com.ucweb.ui.flux.animation;

import com.ucweb.ui.flux.easing.Easing;
import com.ucweb.ui.flux.property.AnimatedProperty;
import com.ucweb.ui.flux.property.PropertyFactory;
import com.ucweb.ui.flux.property.TransformProperty;
import com.ucweb.ui.flux.animation.value.ObjectValue;

import java.util.Arrays;

/**
 * TransitionSet, used to animate multiple targets synchronously.
 */
public final class TransitionSet extends ValueAnimator {

    /** Label returned by toString() when set. */
    public String name;

    /**
     * Bits of flags2, kept apart from Transition's private flags; FLAG_REVERSED and FLAG_VALUE_END
     * are package-visible so TransitionSetValueSource can read them.
     */
    private static final int FLAG_PREPARING = 1;
    private static final int FLAG_HOLD_DOWN = 2;
    private static final int FLAG_ENVELOPED = 4;
    static final int FLAG_REVERSED = 8;
    static final int FLAG_VALUE_END = 16;
    private static final int FLAG_VALUE_LAYOUT = 32;
    private static final int FLAG_IGNORE_UPDATE = 64;

    /**
     * Starts with FLAG_PREPARING, FLAG_HOLD_DOWN and FLAG_ENVELOPED set and FLAG_REVERSED clear,
     * so a new set waits for onPrepare and canStart can accept it.
     */
    private int flags2 = 0b111;
    // selected animators.
    private AnimatedProperty[] animators;
    // all animatable property type.
    private int targetType = -1;
    // transformation between target and property.
    private PropertyFactory proxyCreator;
    /**
     * Built on the first update that finds FLAG_PREPARING set; ensureAnimator hands the same
     * instance to copies.
     */
    private ValueSource valueSource;

    /**
     * Cleared by setEndTarget; TransitionSetValueSource returns it as the current value, which is
     * pushed as an offset while FLAG_VALUE_END is set.
     */
    Object tag;

    /**
     * Holds its start and end targets in an ObjectValue.
     */
    private TransitionSet() {
        // Factory-built sets take this path, so they always get an ObjectValue evaluator.
        this(true);
    }

    /**
     * Initialize an empty TransitionSet, optionally with an ObjectValue holding its start and end
     * targets.
     */
    private TransitionSet(boolean ignore) {
        if (ignore) {
            // No start target is set, so the set starts from its targets' current values.
            setEvaluator(new ObjectValue());
        }
    }

    /**
     * Creates a set for the given targets using the transform property factory.
     *
     * @return created TransitionSet.
     */
    public static TransitionSet createWithType(int type, Object... targets) {
        return createWithProxy(TransformProperty.FACTORY, type, targets);
    }

    /**
     * Creates a set for the given targets using the given property factory.
     *
     * @return created TransitionSet.
     */
    public static TransitionSet createWithProxy(PropertyFactory proxy, int type, Object... targets) {
        // A null factory is rejected before any set exists, since setTargets2 calls it for every
        // target.
        if (null == proxy) {
            throw new RuntimeException("targetProxyCreator can't be null");
        }

        TransitionSet set = new TransitionSet();
        set.proxyCreator = proxy;
        // The property type is stored before the targets are wrapped, so creator.create receives
        // it for each new property.
        set.hasFlag(type).setTargets2(targets);
        return set;
    }

    /**
     * 设置所有动画对象.
     */
    public TransitionSet setTargets2(Object...targets) {
        // Throws a RuntimeException while the animator is running, so the array is never swapped
        // mid-frame.
        checkNotPlaying(this);
        // 1. clear targets.
        if (null == targets || targets.length == 0) {
            animators = null;
            return this;
        }

        // 2. create and stroll targets.
        int index = 0;
        final int targetType = this.targetType;
        final PropertyFactory creator = proxyCreator;

        // Nulls are counted out so the array has no empty slots; for (a, null, b) count is 2.
        int count = 0;
        for (Object object : targets) {
            if (null != object) {
                count += 1;
            }
        }

        AnimatedProperty[] animators = this.animators;
        // Read once so every new property gets the same relative mode.
        final boolean relative = hasFlag2(FLAG_VALUE_LAYOUT);
        // The old array is reused only when its length matches; every slot is overwritten below
        // either way.
        if (null == animators || animators.length != count) {
            this.animators = animators = new AnimatedProperty[count];
        }

        for (Object object : targets) {
            if (null == object) {
                continue;
            }

            AnimatedProperty proxy = creator.create(object, targetType);
            proxy.setRelative(relative);
            animators[index++] = proxy;
        }

        // New properties need values pushed; without an explicit start target updates are also
        // held until onPrepare reads the targets' current values.
        setFlag(FLAG_PREPARING, true);
        if (!hasFlag2(FLAG_REVERSED)) {
            setFlag(FLAG_HOLD_DOWN, true);
        }

        return this;
    }

    /**
     * 配置所有动画对象的属性.
     */
    public TransitionSet hasFlag(int type) {
        // An unchanged type returns early, before the running check.
        if (targetType == type) {
            return this;
        }

        checkNotPlaying(this);
        targetType = type;
        AnimatedProperty[] animators = this.animators;
        if (null != animators) {
            // Existing properties are retyped in place rather than recreated.
            for (AnimatedProperty proxy : animators) {
                proxy.setPropertyId(type);
            }
        }

        setFlag(FLAG_PREPARING, true);

        if (!hasFlag2(FLAG_REVERSED)) {
            setFlag(FLAG_HOLD_DOWN, true);
        }

        return this;
    }

    /**
     * Sets the start target.
     */
    public TransitionSet setStartTarget(Object target) {
        // Compared by reference, so an equal but distinct object still counts as a change. Setting
        // FLAG_REVERSED makes the next prepare push this start value and makes canStart return
        // false; the hold is released since no current values need reading.
        if (interpolator2.getStartValue() != target) {
            setFlag(FLAG_HOLD_DOWN, false);
            setFlag(FLAG_PREPARING | FLAG_REVERSED, true);

            super.setStartValue(target);
        }
        return this;
    }

    /**
     * Sets the end target.
     */
    public TransitionSet setEndTarget(Object target) {
        // Also runs for the same target while FLAG_VALUE_END is set; clearing that flag makes the
        // next prepare push the end target instead of tag.
        if (interpolator2.getEndValue() != target || hasFlag2(FLAG_VALUE_END)) {
            setFlag(FLAG_VALUE_END, false);
            setFlag(FLAG_PREPARING, true);

            tag = null;
            super.setEndValue(target);
        }
        return this;
    }

    /**
     * Without an explicit start target, holds updates until onPrepare; with FLAG_VALUE_END set,
     * also marks values for pushing again.
     */
    private TransitionSet updateStartState() {
        if (!hasFlag2(FLAG_REVERSED)) {
            setFlag(FLAG_HOLD_DOWN, true);
            if (hasFlag2(FLAG_VALUE_END)) {
                setFlag(FLAG_PREPARING, true);
            }
        }

        return this;
    }

    @Override
    public final Transition setInterpolators(Easing interpolator, Easing localReversed) {
        super.setInterpolators(interpolator, localReversed);
        return this;
    }

    @Override
    protected final ValueAnimator cloneInto(Transition dst) {
        // Delegates to the private ensureAnimator, which copies this set's fields into dst before
        // ValueAnimator copies its own.
        return ensureAnimator(dst);
    }

    @Override
    public final Transition setTargets(Object... items) {
        return setTargets2(items);
    }

    @Override
    public final ValueAnimator setScale(float scale) {
        super.setScale(scale);
        return this;
    }

    @Override
    public final ValueAnimator setInterpolatorTwo(Easing interpolator) {
        super.setInterpolatorTwo(interpolator);
        return this;
    }

    @Override
    public final ValueAnimator setListenerTwo(TransitionListener listener) {
        super.setListenerTwo(listener);
        return this;
    }

    @Override
    public final ValueAnimator setAutoCancel(boolean value) {
        super.setAutoCancel(value);
        return this;
    }

    @Override
    public final ValueAnimator setListenerThree(TransitionListener listener) {
        super.setListenerThree(listener);
        return this;
    }

    @Override
    public final ValueAnimator setEndValue(Object target) {
        // Routed through setEndTarget so the flag and tag handling apply.
        return setEndTarget(target);
    }

    @Override
    public final ValueAnimator setReversed(boolean value) {
        super.setReversed(value);
        return this;
    }

    @Override
    public final ValueAnimator setStartValue(Object target) {
        // Routed through setStartTarget so the flag handling applies.
        return setStartTarget(target);
    }

    @Override
    public final ValueAnimator setAutoStart(boolean value) {
        super.setAutoStart(value);
        return this;
    }

    @Override
    public final Transition setFrozen(boolean relative) {
        // Only a change of mode acts; FLAG_IGNORE_UPDATE makes the next applied update reset every
        // live property's start value.
        if (hasFlag2(FLAG_VALUE_LAYOUT) != relative) {
            setFlag(FLAG_VALUE_LAYOUT, relative);
            setFlag(FLAG_IGNORE_UPDATE, true);
            if (null != animators) {
                for (AnimatedProperty proxy : animators) {
                    proxy.setRelative(relative);
                }
                return this;
            }
        }
        return this;
    }

    @Override
    public final ValueAnimator setStartFrame(int count) {
        super.setStartFrame(count);
        return this;
    }

    @Override
    public final ValueAnimator setEnabled(boolean value) {
        super.setEnabled(value);
        return this;
    }

    @Override
    public final ValueAnimator setRepeatForever() {
        super.setRepeatForever();
        return this;
    }

    @Override
    public final ValueAnimator setInterval(int delay) {
        super.setInterval(delay);
        return this;
    }

    @Override
    public final ValueAnimator setFinished() {
        super.setFinished();
        return this;
    }

    @Override
    public final ValueAnimator setRepeatMode(int delay) {
        super.setRepeatMode(delay);
        return this;
    }

    @Override
    public final ValueAnimator setPaused() {
        super.setPaused();
        return this;
    }

    @Override
    public final ValueAnimator setEndFrame(int delay) {
        super.setEndFrame(delay);
        return this;
    }

    @Override
    public final ValueAnimator copy() {
        // false skips creating a value holder; cloneInto gives the copy its own copy of this set's
        // holder and ensureAnimator copies the remaining state.
        return ensureAnimator(new TransitionSet(false));
    }

    @Override
    public final ValueAnimator setDurationZero() {
        super.setDurationZero();
        return this;
    }

    @Override
    public final Transition reset() {
        // Restores the hold state through updateStartState, returning this set.
        return updateStartState();
    }

    @Override
    public final String toString() {
        return name != null ? name : super.toString();
    }

    @Override
    protected final void onPrepare() {
        // Iterated without a null check, so targets must have been set before preparing.
        AnimatedProperty[] animators = this.animators;
        for (AnimatedProperty animator : animators) {
            if (animator.isTargetAlive()) {
                animator.readCurrentValue();
            }
        }

        // Releases the hold so updateProgress starts applying values.
        setFlag(FLAG_HOLD_DOWN, false);
    }

    @Override
    protected final void notifyStart() {
        super.notifyStart();

        setAnimatorsEnabled(true);

        // When a value source already exists, values are pushed again on the next update so start
        // and end targets take effect anew.
        if (null != valueSource) {
            setFlag(FLAG_PREPARING, true);
        }

        // In relative mode each live property's start value is reset at the next applied update.
        if (hasFlag2(FLAG_VALUE_LAYOUT)) {
            setFlag(FLAG_IGNORE_UPDATE, true);
        }
    }

    @Override
    protected final void notifyEnd(boolean cancelled) {
        super.notifyEnd(cancelled);

        // Turns animation mode off on each live property after listeners have been told.
        setAnimatorsEnabled(false);
    }

    @Override
    protected final boolean canStart() {
        boolean isValid;

        // No targets or an explicit start target always refuse. Example: a fresh set with targets,
        // not relative, still has FLAG_ENVELOPED from flags2's initial value, so it is accepted
        // and its hold state is restored.
        if (null == animators || hasFlag2(FLAG_REVERSED)) {
            isValid = false;
        } else if (!hasFlag2(FLAG_VALUE_LAYOUT) && hasFlag2(FLAG_ENVELOPED)) {
            isValid = true;
            updateStartState();
        } else {
            isValid = hasFlag2(FLAG_HOLD_DOWN);
        }

        return isValid;
    }

    @Override
    protected final boolean updateProgress(float rate, boolean force) {
        // No targets means nothing to update; false is returned without touching progress.
        if (null == animators || animators.length == 0) {
            return false;
        }

        // While held, values are skipped but true keeps the animation going.
        if (hasFlag2(FLAG_HOLD_DOWN)) {
            return true;
        }

        if (hasFlag2(FLAG_PREPARING)) {
            setFlag(FLAG_PREPARING, false);

            if (null == valueSource) {
                valueSource = new TransitionSetValueSource(this);
            }

            final AnimatedProperty[] animators = this.animators;
            final ValueSource source = this.valueSource;

            // With FLAG_REVERSED set, the start target is pushed; then tag is pushed as an offset
            // if FLAG_VALUE_END is set, otherwise the end target.
            if (source.isForward()) {
                for (AnimatedProperty animator : animators) {
                    animator.value.setStartValue(source.getStart());
                }
            }

            if (source.isReversed()) {
                for (AnimatedProperty animator : animators) {
                    animator.value.setOffsetValue(source.getCurrent());
                }
            } else {
                for (AnimatedProperty animator : animators) {
                    animator.value.setEndValue(source.getEnd());
                }
            }
            // Forced so freshly pushed values are applied even when the rate has not moved.
            force = true;
        }

        if (force || this.progress != rate) {
            // refresh start size when layout changed.
            if (hasFlag2(FLAG_IGNORE_UPDATE)) {
                setFlag(FLAG_IGNORE_UPDATE, false);
                // The reset start is 1 when FluxAnimator.isActive reports reverse play, otherwise
                // 0.
                float start = FluxAnimator.isActive(this) ? 1 : 0;

                for (AnimatedProperty proxy : animators) {
                    if (proxy.isTargetAlive()) {
                        proxy.setStartValue(start);
                    }
                }
            }

            // Eased once and shared by all properties.
            float value = interpolator.interpolate(rate);

            boolean active = false;
            for (AnimatedProperty proxy : animators) {
                if (proxy.isTargetAlive()) {
                    proxy.setValue(value);
                    active = true;
                }
            }

            // Progress is stored and listeners notified only if at least one target is alive; with
            // all targets gone this returns false.
            if (active) {
                super.updateProgress(rate, force);
                return true;
            }

            return false;
        }

        // Reached when the rate is unchanged and not forced: nothing to apply, but the animation
        // continues.
        return true;
    }


    private TransitionSet ensureAnimator(Transition dst) {
        // Throws ClassCastException unless dst is a TransitionSet.
        TransitionSet set = (TransitionSet) dst;
        set.flags2 = flags2;
        set.targetType = targetType;
        set.proxyCreator = proxyCreator;
        set.valueSource = valueSource;
        set.tag = tag;

        final AnimatedProperty[] animators = this.animators;
        if (null != animators) {
            // Arrays.copyOf copies only the array, so both sets refer to the same AnimatedProperty
            // objects.
            set.animators = Arrays.copyOf(animators, animators.length);
        }

        super.cloneInto(dst);
        return set;
    }

    /**
     * Skips properties whose targets are no longer alive.
     */
    private void setAnimatorsEnabled(boolean enabled) {
        if (null == animators) {
            return;
        }

        for (AnimatedProperty proxy : animators) {
            if (proxy.isTargetAlive()) {
                proxy.setAnimationMode(enabled);
            }
        }
    }

    private void setFlag(int flag, boolean value) {
        if (value) {
            flags2 |= flag;
        } else {
            flags2 &= ~flag;
        }
    }

    /**
     * Package-visible so TransitionSetValueSource can test FLAG_REVERSED and FLAG_VALUE_END.
     */
    final boolean hasFlag2(int flag) {
        return (flags2 & flag) != 0;
    }

    //region Chainable wrappers of basic attrs.

    public final TransitionSet getBaseDuration() {
        // Each wrapper in this region forwards to the ValueAnimator method called in its body and
        // returns this set typed as TransitionSet so chains keep the narrower type.
        super.setDurationZero();
        return this;
    }

    public final TransitionSet setAutoReverse() {
        super.setRepeatForever();
        return this;
    }

    public final TransitionSet setRepeating() {
        super.setFinished();
        return this;
    }

    public final TransitionSet setStartDelay(int delay) {
        super.setInterval(delay);
        return this;
    }

    public final TransitionSet setDurationScale2(float duration) {
        super.setScale(duration);
        return this;
    }

    public final TransitionSet setEndDelay(int delay) {
        super.setRepeatMode(delay);
        return this;
    }

    public final TransitionSet setLoopDelay(int delay) {
        super.setEndFrame(delay);
        return this;
    }

    public final TransitionSet setRepeatCount(int count) {
        super.setStartFrame(count);
        return this;
    }

    public final TransitionSet applyInterpolator(Easing interpolator) {
        super.setInterpolatorTwo(interpolator);
        return this;
    }

    public final TransitionSet addSetListener(TransitionListener listener) {
        super.setListenerTwo(listener);
        return this;
    }

    //endregion
}
