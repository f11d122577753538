/*
 * Base for mapping a fraction between start and end values. evaluateInt returns 0 unless
 * overridden.
 */
package com.ucweb.ui.flux.evaluator;

public abstract class Evaluator {
    public int evaluateInt(int start, int end, float fraction) {
        return 0;
    }
    
    public abstract Object evaluate(Object start, Object end, float fraction);
    public abstract Object getValue();
}
