/*
 * Animates one value: the Easing turns raw progress into eased progress, and the Value evaluator
 * in interpolator2 maps that to an output between its start and end values. The factories pick an
 * IntValue, a FloatValue or the shared NullValue instance, and the last also gets
 * setEndFrame(Integer.MAX_VALUE). Most public overrides forward to a differently named public
 * method that calls the base implementation and returns this typed as ValueAnimator, so chained
 * calls keep the subclass type. Start-delay and easing changes are also reported to FluxAnimator
 * with the prior value, and starting throws while targetValue is still -1.
 */
package com.ucweb.ui.flux.animation;

import com.ucweb.ui.flux.easing.Easing;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.flux.animation.value.FloatValue;
import com.ucweb.ui.flux.animation.value.IntValue;
import com.ucweb.ui.flux.animation.value.NullValue;
import com.ucweb.ui.flux.animation.value.Value;

public class ValueAnimator extends Transition {

    /**
     * Each call creates its own IntValue, so range setters on one animator leave another's range
     * alone.
     */
    public static ValueAnimator ofInt() {
        final ValueAnimator animator = new ValueAnimator();
        animator.interpolator2 = new IntValue();
        return animator;
    }

    public static ValueAnimator ofFloat() {
        final ValueAnimator animator = new ValueAnimator();
        animator.interpolator2 = new FloatValue();
        return animator;
    }

    public static ValueAnimator ofDefault() {
        final ValueAnimator animator = new ValueAnimator();
        // NullValue.INSTANCE is one shared object and is not copied here.
        animator.interpolator2 = NullValue.INSTANCE;
        return animator.setEndFrame(Integer.MAX_VALUE);
    }

    // ---------------------------------------------------------------
    // -- Value data.
    // ---------------------------------------------------------------

    protected Value interpolator2;

    // ---------------------------------------------------------------
    // -- Constructor.
    // ---------------------------------------------------------------

    ValueAnimator() {
        // LINEAR is the default, so getBaseDuration has an easing to apply even if setInterpolator
        // is never called.
        super.interpolator = Easings.LINEAR;
    }

    // ---------------------------------------------------------------
    // -- Transition override methods.
    // ---------------------------------------------------------------

    @Override
    protected final Transition copyInto(final Transition target) {
        // cloneInto copies the evaluator and then runs the base copy.
        return this.cloneInto(target);
    }

    @Override
    public final Transition setDurationScale(final float scale) {
        return this.setScale(scale);
    }

    @Override
    public final Transition setInterpolator(final Easing interpolator) {
        return this.setInterpolatorTwo(interpolator);
    }

    @Override
    public final Transition addListener(final TransitionListener listener) {
        return this.setListenerTwo(listener);
    }

    @Override
    public final Transition removeListener(final TransitionListener listener) {
        return this.setListenerThree(listener);
    }

    @Override
    public final Transition setReverse(final boolean reverse) {
        return this.setAutoCancel(reverse);
    }

    @Override
    public final Transition setReverseAll(final boolean reverse) {
        return this.setReversed(reverse);
    }

    @Override
    public final Transition setPlayOnce(final boolean playOnce) {
        return this.setAutoStart(playOnce);
    }

    @Override
    public final Transition seekTo(final int millis) {
        return this.setInterval(millis);
    }

    @Override
    public final Transition setDelayed(final boolean delayed) {
        return this.setEnabled(delayed);
    }

    @Override
    public final Transition setDefaultStopMode(final int mode) {
        return this.setRepeatMode(mode);
    }

    @Override
    public final Transition setStopMode(final int mode) {
        return this.setStartFrame(mode);
    }

    @Override
    public final Transition reverse() {
        return this.setDurationZero();
    }

    @Override
    public final Transition reverseAll() {
        return this.setRepeatForever();
    }

    @Override
    public final Transition setDelay(final int delay) {
        return this.setEndFrame(delay);
    }

    @Override
    public final Transition seekToDefault() {
        return this.setFinished();
    }

    @Override
    public final Transition finish() {
        return this.setPaused();
    }

    @Override
    public final Transition createCopy() {
        return this.copy();
    }

    @Override
    protected final void setStartDelay(final int delay, final boolean broadcast) {
        // Read before the base call so applyOffset receives the targetValue from before this
        // update.
        final int offset = this.targetValue;
        super.setStartDelay(delay, broadcast);
        FluxAnimator.applyOffset(this, 2, offset);
    }

    @Override
    protected final void setInterpolatorValue(final Easing interpolator, final boolean broadcast) {
        // Captured before the base call so applyInterpolator receives the easing being replaced.
        final Easing oldValue = this.interpolator;
        super.setInterpolatorValue(interpolator, broadcast);
        FluxAnimator.applyInterpolator(this, oldValue);
    }

    public ValueAnimator setStartValue(final Object value) {
        // The start value is stored on the evaluator itself, which for ofDefault animators is the
        // shared NullValue.INSTANCE.
        this.interpolator2.setStartValue(value);
        FluxAnimator.requestLayout(this);
        return this;
    }

    public ValueAnimator setEndValue(final Object value) {
        this.interpolator2.setEndValue(value);
        FluxAnimator.requestLayout(this);
        return this;
    }

    // ---------------------------------------------------------------
    // -- Computed value.
    // ---------------------------------------------------------------

    /**
     * @return a value in the range from startValue to endValue.
     */
    public final Object getValue() {
        // Eases the current progress through getBaseDuration, then lets the evaluator map it; the
        // int and float getters below do the same with evaluateInt and evaluateFloat.
        return this.interpolator2.evaluate(this.getBaseDuration());
    }

    /**
     * @return a int value in the range from startValue to endValue.
     */
    public final int getIntValue() {
        return this.interpolator2.evaluateInt(this.getBaseDuration());
    }

    /**
     * @return a float value in the range from startValue to endValue.
     */
    public final float getFloatValue() {
        return this.interpolator2.evaluateFloat(this.getBaseDuration());
    }

    private float getBaseDuration() {
        // Applies the easing to progress; this is the input every getter passes to the evaluator.
        return this.interpolator.interpolate(this.progress);
    }

    public final Object getAnimatedValue() {
        // Returns the evaluator's end value whatever the current progress.
        return this.interpolator2.getEndValue();
    }

    // ---------------------------------------------------------------
    // -- Transition callback methods.
    // ---------------------------------------------------------------

    @Override
    protected void notifyStart() {
        // Checked before the base notifyStart, so listeners hear nothing when it throws; inside an
        // AnimatorSet, whose notifyStart reaches children first, the throw also stops the set's
        // own start notification.
        if (this.targetValue == -1) {
            throw new RuntimeException("Don't forget to set duration before start");
        }
        super.notifyStart();
    }

    protected final ValueAnimator setEvaluator(final Value evaluator) {
        // Swaps the evaluator without a layout request, unlike setStartValue and setEndValue.
        this.interpolator2 = evaluator;
        return this;
    }

    protected ValueAnimator cloneInto(final Transition target) {
        // Throws ClassCastException unless target is a ValueAnimator.
        final ValueAnimator interpolator = (ValueAnimator) target;
        // The copy gets its own copy of the value range, so setStartValue or setEndValue on one
        // animator leaves the other's range as it was.
        interpolator.interpolator2 = this.interpolator2.copy();
        super.copyInto(target);
        return interpolator;
    }

    public ValueAnimator copy() {
        // The copy is always a plain ValueAnimator, even when this is a subclass; cloneInto fills
        // it from this one.
        return this.cloneInto(new ValueAnimator());
    }

    public ValueAnimator setDurationZero() {
        // Must call the base method: the reverse override routes here, so calling this.reverse()
        // would recurse without end; every wrapper below relies on super the same way.
        super.reverse();
        return this;
    }

    public ValueAnimator setAutoCancel(final boolean autoCancel) {
        super.setReverse(autoCancel);
        return this;
    }

    public ValueAnimator setRepeatForever() {
        super.reverseAll();
        return this;
    }

    public ValueAnimator setReversed(final boolean autoReverse) {
        super.setReverseAll(autoReverse);
        return this;
    }

    public ValueAnimator setFinished() {
        super.seekToDefault();
        return this;
    }

    public ValueAnimator setInterval(final int millis) {
        super.seekTo(millis);
        return this;
    }

    public ValueAnimator setPaused() {
        super.finish();
        return this;
    }

    public ValueAnimator setScale(final float scale) {
        super.setDurationScale(scale);
        return this;
    }

    public ValueAnimator setAutoStart(final boolean startOnceOnly) {
        super.setPlayOnce(startOnceOnly);
        return this;
    }

    public ValueAnimator setRepeatMode(final int repeatCount) {
        // Passes its argument to the base setDefaultStopMode.
        super.setDefaultStopMode(repeatCount);
        return this;
    }

    public ValueAnimator setStartFrame(final int startFrom) {
        super.setStopMode(startFrom);
        return this;
    }

    public ValueAnimator setEndFrame(final int endTo) {
        // Passes endTo to the base setDelay; ofDefault calls this with Integer.MAX_VALUE.
        super.setDelay(endTo);
        return this;
    }

    public ValueAnimator setEnabled(final boolean enabled) {
        super.setDelayed(enabled);
        return this;
    }

    public ValueAnimator setListenerTwo(final TransitionListener listener) {
        // Adds through the base addListener; setListenerThree below removes through the base
        // removeListener.
        super.addListener(listener);
        return this;
    }

    public ValueAnimator setListenerThree(TransitionListener listener) {
        super.removeListener(listener);
        return this;
    }

    public ValueAnimator setInterpolatorTwo(Easing interpolator) {
        super.setInterpolator(interpolator);
        return this;
    }
}
