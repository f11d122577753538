/*
 * A shared do-nothing Value: every setter ignores its argument, start, end and evaluate report
 * null, and int and float evaluation fall back to the base class's 0.
 */
package com.ucweb.ui.flux.animation.value;

public final class NullValue extends Value {
    /**
     * The private constructor means this field holds the only instance.
     */
    public static final NullValue INSTANCE = new NullValue();

    private NullValue() {
    }

    @Override
    public final void setStartValue(Object obj) {
    }

    @Override
    public final Object getStartValue() {
        return null;
    }

    @Override
    public final void setEndValue(Object obj) {
    }

    @Override
    public final Object getEndValue() {
        return null;
    }

    @Override
    public final void setOffsetValue(Object obj) {
    }

    @Override
    public final Object evaluate(float fraction) {
        return null;
    }

    @Override
    public final Value copy() {
        return INSTANCE;
    }
}
