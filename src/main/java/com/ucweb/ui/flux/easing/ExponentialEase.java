/*
 * An exponential curve: easeIn is (expSafe(k·t) − 1) / (expSafe(k) − 1), and easeOut solves this
 * back with Math.log. isOutward picks k from the in or the out exponent.
 */
package com.ucweb.ui.flux.easing;

import com.ucweb.base.platform.MathUtils;

final class ExponentialEase extends Easing {
    private final float exponentIn;
    private final float exponentOut;
    
    private final float normalizerIn;
    private final float normalizerOut;
    
    public ExponentialEase(int type, float in, float out) {
        super(type);
        this.exponentIn  = in;
        this.exponentOut = out;
        // The normalizers are computed once, so each frame needs one expSafe call. At t=1, easeIn
        // is normalizer / normalizer = 1.
        this.normalizerIn  = MathUtils.expSafe(in)  - 1;
        this.normalizerOut = MathUtils.expSafe(out) - 1;
    }
    
    @Override
    protected float easeIn(float t, boolean isOutward) {
        return (MathUtils.expSafe(t * (isOutward ? exponentIn : exponentOut)) - 1)
                / (isOutward ? normalizerIn : normalizerOut);
    }
    
    @Override
    protected float easeOut(float t, boolean isOutward) {
        return (float) (Math.log(t * (isOutward ? normalizerIn : normalizerOut) + 1)
                / (isOutward ? exponentIn : exponentOut));
    }
}
