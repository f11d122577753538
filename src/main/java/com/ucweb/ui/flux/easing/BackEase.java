/*
 * An easing curve t³ − t·s·sin(πt), where s is the in or out overshoot chosen by isOutward. For s
 * > 0 it dips below zero before it rises.
 */
package com.ucweb.ui.flux.easing;

import android.util.FloatMath;

final class BackEase extends Easing {
    private final float inOvershoot;
    private final float outOvershoot;

    public BackEase(int type, float in, float out) {
        super(type);
        // Negative overshoots are clamped to zero, which leaves plain t cubed.
        this.inOvershoot  = Math.max(0, in);
        this.outOvershoot = Math.max(0, out);
    }
    
    @Override
    protected float easeIn(float t, boolean isOutward) {
        // With s=1 and t=0.5 this gives 0.125 − 0.5 = −0.375, and near t=1 it returns to about 1.
        return t * t * t - t * (isOutward ? inOvershoot : outOvershoot)
                          * FloatMath.sin(t * (float) Math.PI);
    }

    @Override
    protected float easeOut(float t, boolean isOutward) {
        return t;
    }
}
