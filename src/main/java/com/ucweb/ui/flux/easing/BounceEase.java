package com.ucweb.ui.flux.easing;

import android.util.FloatMath;

import com.ucweb.base.platform.MathUtils;

/**
 * Ease-out only, with 3 bounces whose heights shrink by a decay of 2.4. easeOut leaves t
 * unchanged.
 */
final class BounceEase extends Easing {
    private final float bounces;
    private final float decay;
    
    public BounceEase() {
        super(2);
        this.bounces = Math.max(0, 3.0f);
        this.decay   = Math.max(1.001f, 2.4f);
    }
    
    @Override
    protected float easeIn(float t, boolean isOutward) {
        final float peaks  = bounces;
        final float decay  = this.decay;
        final float scale  = 1 - decay;
        final float cycles = MathUtils.powSafe(decay, peaks);
        // With decay 2.4 and 3 peaks, cycles = 2.4^3 = 13.824 and length = 6.912 + 9.16 = 16.072.
        final float length = 0.5f * cycles + (1 - cycles) / scale;
        
        /* Index of the bounce that contains t:
        * floor(log(1 - t * length * scale) / log(decay)).
        */
        final float a = 1 - t * length * scale;
        // Decay is fixed at 2.4, so the final branch normally runs. The others give NaN where the
        // log quotient is undefined.
        final float b;
        if (Float.isNaN(a)) {
            b = a;
        } else if (Float.isNaN(decay)) {
            b = decay;
        } else if (decay == 1) {
            b = Float.NaN;
        } else if (a != 1 && (decay == 0 || decay == Float.POSITIVE_INFINITY)) {
            b = Float.NaN;
        } else {
            b = (float) (Math.log(a) / Math.log(decay));
        }
        final float y = FloatMath.floor(b);
        
        /* Start and end of that bounce, its center and half width.
        */
        final float m = (1 - MathUtils.powSafe(decay, y)) / (scale * length);
        final float n = (1 - MathUtils.powSafe(decay, y + 1)) / (scale * length);
        final float c = (n + m) * 0.5f;
        final float x = t - c;
         
        /* Bounce inside (c - w, c + w), and the amplitude is pow(1 / decay, peaks - y)
        */
        final float w = c - m;
        // A downward parabola that is zero at both bounce edges and peaks at the amplitude in the
        // center.
        return - MathUtils.powSafe(1 / decay, peaks - y) / (w * w) * (x - w) * (x + w);
    }
    
    @Override
    protected float easeOut(float t, boolean isOutward) {
        return t;
    }
}
