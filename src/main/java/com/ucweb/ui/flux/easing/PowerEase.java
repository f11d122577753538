/*
 * A power curve t^p whose easeOut is the p-th root. Each exponent is twice the given parameter,
 * clamped at zero.
 */
package com.ucweb.ui.flux.easing;

import android.util.FloatMath;

import com.ucweb.base.platform.MathUtils;

final class PowerEase extends Easing {
    private final float inPower;
    private final float outPower;
    
    public PowerEase(int type, float in, float out) {
        super(type);
        // easeOutPower(1.5) stores 3 here, so interpolate(0.5) = 1 − 0.5³ = 0.875.
        this.inPower  = Math.max(0, in  * 2);
        this.outPower = Math.max(0, out * 2);
    }
    
    @Override
    protected float easeIn(float t, boolean isOutward) {
        final float power = isOutward ? inPower : outPower;
        // For exponent 2, a multiply here and a square root in easeOut replace the general pow
        // calls.
        return power == 2 ? t * t : (float) Math.pow(t, power);
    }
    
    @Override
    protected float easeOut(float t, boolean isOutward) {
        final float power = isOutward ? inPower : outPower;
        return power == 2 ? FloatMath.sqrt(t) : MathUtils.powSafe(t, 1.0f / power);
    }
}
