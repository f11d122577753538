/*
 * Holds arbitrary start and end objects by reference and hands all interpolation to the evaluator.
 * It serves values that are not plain numbers.
 */
package com.ucweb.ui.flux.animation.value;

import com.ucweb.ui.flux.evaluator.Evaluator;

public final class ObjectValue extends Value {
    private Object endValue;
    private Object startValue;

    @Override
    public final Value setEvaluator(Evaluator evaluator) {
        super.setEvaluator(evaluator);
        return this;
    }

    @Override
    public final void setStartValue(Object obj) {
        this.startValue = obj;
    }

    @Override
    public final Object getStartValue() {
        return this.startValue;
    }

    @Override
    public final void setEndValue(Object obj) {
        this.endValue = obj;
    }

    @Override
    public final Object getEndValue() {
        return this.endValue;
    }

    @Override
    public final void setOffsetValue(Object obj) {
        this.endValue = ((Evaluator) this.evaluator).getValue();
    }

    @Override
    public final Object evaluate(float fraction) {
        return ((Evaluator) this.evaluator).evaluate(this.startValue, this.endValue, fraction);
    }

    @Override
    public final Value copy() {
        ObjectValue copy = new ObjectValue();
        copy.evaluator = this.evaluator;
        copy.startValue = this.startValue;
        copy.endValue = this.endValue;
        return copy;
    }
}
