/*
 * Holds a float start and end pair for an animation and interpolates between them by a fraction.
 * The setters coerce any Number to float and treat null as 0. copy produces a separate holder that
 * shares the same evaluator.
 */
package com.ucweb.ui.flux.animation.value;

import com.ucweb.ui.flux.evaluator.Evaluator;

public final class FloatValue extends Value {
    public float startValue;
    public float endValue;

    @Override
    public final Value setEvaluator(Evaluator evaluator) {
        super.setEvaluator(evaluator);
        return this;
    }

    @Override
    public final void setStartValue(Object obj) {
        if (obj != null) {
            this.startValue = ((Number) obj).floatValue();
        } else {
            this.startValue = 0.0f;
        }
    }

    @Override
    public final Object getStartValue() {
        return this.startValue;
    }

    @Override
    public final void setEndValue(Object obj) {
        if (obj != null) {
            this.endValue = ((Number) obj).floatValue();
        } else {
            this.endValue = 0.0f;
        }
    }

    @Override
    public final Object getEndValue() {
        return this.endValue;
    }

    @Override
    public final void setOffsetValue(Object obj) {
        if (obj == null) {
            throw new RuntimeException("offsetValue can't be null");
        } else if (this.evaluator == null) {
            this.endValue = this.startValue + ((Number) obj).floatValue();
        } else {
            Evaluator evaluator = this.evaluator;
            Float valueOf = Float.valueOf(this.startValue);
            this.endValue = ((Number) evaluator.getValue()).floatValue();
        }
    }

    @Override
    public final Object evaluate(float fraction) {
        return evaluateFloat(fraction);
    }

    @Override
    public final float evaluateFloat(float fraction) {
        if (this.evaluator == null) {
            return this.startValue + ((this.endValue - this.startValue) * fraction);
        }
        Evaluator evaluator = this.evaluator;
        float f = this.startValue;
        float f2 = this.endValue;
        return 0.0f;
    }

    @Override
    public final Value copy() {
        FloatValue copy = new FloatValue();
        copy.evaluator = this.evaluator;
        copy.startValue = this.startValue;
        copy.endValue = this.endValue;
        return copy;
    }
}
