/*
 * Base contract for an animated start and end pair. Subclasses store the endpoints, interpolate by
 * a fraction and may use the evaluator field kept here.
 */
package com.ucweb.ui.flux.animation.value;

import com.ucweb.ui.flux.evaluator.Evaluator;

public abstract class Value {
    protected Evaluator evaluator;

    public abstract Value copy();

    /**
     * Returns this so calls can be chained; subclasses override it only to narrow the chaining.
     */
    public Value setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
        return this;
    }

    public abstract void setStartValue(Object obj);

    public abstract Object getStartValue();

    public abstract void setEndValue(Object obj);

    public abstract Object getEndValue();

    public abstract void setOffsetValue(Object obj);

    public abstract Object evaluate(float f);

    /**
     * Default for types that do not interpolate ints. IntValue overrides it, so for the other
     * value types shown this returns 0.
     */
    public int evaluateInt(float fraction) {
        return 0;
    }

    public float evaluateFloat(float fraction) {
        return 0.0f;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
