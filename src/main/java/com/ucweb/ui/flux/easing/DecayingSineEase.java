/*
 * A wobble curve: a sine whose amplitude grows from 0 to 1 along an exponential ramp. It is built
 * as type 2, so Easing mirrors it into an ease-out that settles at the end.
 */
package com.ucweb.ui.flux.easing;

import android.util.FloatMath;

import com.ucweb.base.platform.MathUtils;

final class DecayingSineEase extends Easing {
    private final float angularFrequency;
    private final float decayRate;
    private final float normalizer;
    
    public DecayingSineEase(float decayRate) {
        super(2);
        
        final float peaks = Math.max(0, 1.0f);
        decayRate = Math.max(0, decayRate);
        
        // One peak plus a quarter turn gives 2.5π, so the sine is 1 at t=1 and the curve ends at
        // 1.
        this.angularFrequency = peaks * 2 * (float) Math.PI + (float) Math.PI / 2;
        this.normalizer       = MathUtils.expSafe(this.decayRate = decayRate) - 1;
    }
    
    @Override
    protected float easeIn(float t, boolean isOutward) {
        // A zero rate uses a linear ramp instead of dividing by the exponential normalizer.
        final float decay = decayRate == 0
                          ? t
                          : (MathUtils.expSafe(t * decayRate) - 1) / this.normalizer;
                          
        return decay * FloatMath.sin(t * angularFrequency);
    }
    
    @Override
    protected float easeOut(float t, boolean isOutward) {
        return t;
    }
}
