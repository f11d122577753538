/*
 * Blends two packed ARGB colors channel by channel. Each channel moves linearly from start to end
 * by fraction, and the result is truncated to an int.
 */
package com.ucweb.ui.flux.evaluator;

public final class ArgbEvaluator extends Evaluator {
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();
    
    @Override
    public Object evaluate(Object start, Object end, float fraction) {
        // Both arguments must be Integer, or the casts fail.
        return evaluateInt(((Integer) start).intValue(), ((Integer) end).intValue(), fraction);
    }
    
    @Override
    public int evaluateInt(int start, int end, float fraction) {
        int startA = Integer.valueOf(start);
        final int startR = (startA >> 16) & 0xff;
        final int startG = (startA >>  8) & 0xff;
        final int startB =  startA        & 0xff;
        startA = (startA >> 24) & 0xff;
    
        end = Integer.valueOf(end);
        final int endR = (end >> 16) & 0xff;
        final int endG = (end >>  8) & 0xff;
        final int endB =  end        & 0xff;
        
        // Addition binds tighter than the shifts and shifts tighter than OR, so each channel sum
        // is shifted into place. 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
        return startA + (int) (fraction * (((end >> 24) & 0xff) - startA)) << 24 |
               startR + (int) (fraction * (endR - startR)) << 16 |
               startG + (int) (fraction * (endG - startG)) <<  8 |
               startB + (int) (fraction * (endB - startB))       ;
    }
    
    @Override
    public Object getValue() {
        // Only start-to-end blending is offered; asking for an offset-based value always throws.
        throw new RuntimeException("Can't evaluate ARGB ToValue by OffsetValue");
    }
}
