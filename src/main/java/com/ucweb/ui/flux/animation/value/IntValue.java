/*
 * Holds an int start and end pair for an animation and interpolates between them in whole numbers.
 * Numbers are coerced with intValue and null counts as 0. withEvaluator works like setEvaluator
 * but returns the IntValue type, so chained calls keep int-specific access.
 */
package com.ucweb.ui.flux.animation.value;

import com.ucweb.ui.flux.evaluator.Evaluator;

public final class IntValue extends Value {
    public int startValue;
    public int endValue;

    @Override
    public final Value setEvaluator(Evaluator evaluator) {
        super.setEvaluator(evaluator);
        return this;
    }

    @Override
    public final void setStartValue(Object obj) {
        if (obj != null) {
            this.startValue = ((Number) obj).intValue();
        } else {
            this.startValue = 0;
        }
    }

    @Override
    public final Object getStartValue() {
        return this.startValue;
    }

    @Override
    public final void setEndValue(Object obj) {
        if (obj != null) {
            this.endValue = ((Number) obj).intValue();
        } else {
            this.endValue = 0;
        }
    }

    @Override
    public final Object getEndValue() {
        return this.endValue;
    }

    @Override
    public final void setOffsetValue(Object obj) {
        if (obj == null) {
            throw new RuntimeException("toValue can't be null");
        } else if (this.evaluator == null) {
            this.endValue = this.startValue + ((Number) obj).intValue();
        } else {
            Evaluator evaluator = this.evaluator;
            Integer valueOf = Integer.valueOf(this.startValue);
            this.endValue = ((Number) evaluator.getValue()).intValue();
        }
    }

    @Override
    public final Object evaluate(float fraction) {
        return evaluateInt(fraction);
    }

    @Override
    public final int evaluateInt(float fraction) {
        if (this.evaluator == null) {
            return this.startValue + Math.round((this.endValue - this.startValue) * fraction);
        }
        return this.evaluator.evaluateInt(this.startValue, this.endValue, fraction);
    }

    @Override
    public final Value copy() {
        IntValue copy = new IntValue();
        copy.evaluator = this.evaluator;
        copy.startValue = this.startValue;
        copy.endValue = this.endValue;
        return copy;
    }

    public final IntValue withEvaluator(Evaluator evaluator) {
        super.setEvaluator(evaluator);
        return this;
    }
}
