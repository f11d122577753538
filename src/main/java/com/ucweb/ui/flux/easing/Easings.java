package com.ucweb.ui.flux.easing;

import android.util.SparseArray;

/**
 * Hands out shared Easing instances, creating each on first request and keeping it in a static
 * SparseArray under an int key built from the kind and its parameters. Each parameter is folded in
 * as (int)(p * 10), so values that truncate to the same tenth share one instance; for example, 6.0
 * and 6.05 return the same object.
 */
public final class Easings {
    // Keyed by easing kind in the high bits and parameters times ten in the low bits.
    private final static SparseArray<Easing> cache = new SparseArray<Easing>();
    
    public final static Easing LINEAR = new LinearEase();
    public final static Easing easeOutDefault() {
        // Key 0x2000000 | 60, shared with every other easeOutExponential(6) call.
        return easeOutExponential(6);
    }
    
    public final static Easing easeInExponential() {
        final int key = 0x1000000 | ((int)(6 * 10));
        Easing easing = cache.get(key);
        if (easing == null) {
            // Type 1 reads only the in exponent, so the out exponent of 0 is never used.
            easing = new ExponentialEase(1, 6, 0);
            cache.append(key, easing);
        }
        return easing;
    }
    
    public final static Easing easeOutExponential(float exponentOut) {
        final int key = 0x2000000 | (((int)(exponentOut * 10)));
        Easing easing = cache.get(key);
        if (easing == null) {
            // Type 2 reads only the out exponent, so the in exponent of 0 is never used.
            easing = new ExponentialEase(2, 0, exponentOut);
            cache.append(key, easing);
        }
        return easing;
    }
    
    public final static Easing easeInPower (float in) {
        final int key = 0x4000000 | (((int)(in * 10)));
        Easing easing = cache.get(key);
        if (easing == null) {
            easing = new PowerEase(1, in, 0);
            cache.append(key, easing);
        }
        return easing;
    }
    
    public final static Easing easeOutPower(float out) {
        final int key = 0x5000000 | (((int)(out * 10)));
        Easing easing = cache.get(key);
        if (easing == null) {
            easing = new PowerEase(2, 0, out);
            cache.append(key, easing);
        }
        return easing;
    }
    
    public final static Easing easeInOutQuadratic() {
        // PowerEase doubles its parameters, so 1 gives the exponent 2.
        return easeInOutPower(1, 1);
    }
    
    public final static Easing easeInOutPower(float in, float out) {
        // The in parameter sits from bit 12 up and the out parameter in the low 12 bits; in=1,
        // out=1 gives 0x6000000 | 0xA000 | 0xA = 0x600A00A.
        final int key = 0x6000000 | ((((int)(in * 10))) << 12) | (((int)(out * 10)));
        Easing easing = cache.get(key);
        if (easing == null) {
            easing = new PowerEase(3, in, out);
            cache.append(key, easing);
        }
        return easing;
    }
    
    public final static Easing easeInBack(float overshoot) {
        final int key = 0x7000000 | (((int)(overshoot * 10)));
        Easing easing = cache.get(key);
        if (easing == null) {
            easing = new BackEase(1, overshoot, 0);
            cache.append(key, easing);
        }
        return easing;
    }
    
    public final static Easing easeOutBack() {
        // 0.16f * 10 truncates to 1, which gives the key 0x8000001.
        final int key = 0x8000000 | ((int)(0.16f * 10));
        Easing easing = cache.get(key);
        if (easing == null) {
            // Type 2 mirrors the curve and reads the out overshoot of 0.16.
            easing = new BackEase(2, 0, 0.16f);
            cache.append(key, easing);
        }
        return easing;
    }
    
    public final static Easing easeOutWobble(float wobbles) {
        final int key = 0xa001000 | (((int)(wobbles * 10)));
        Easing easing = cache.get(key);
        if (easing == null) {
            // The argument becomes the decay rate of the sine's amplitude.
            easing = new DecayingSineEase(wobbles);
            cache.append(key, easing);
        }
        return easing;
    }
    
    public final static Easing easeOutBounce() {
        // BounceEase takes no parameters, so one fixed key serves it.
        final int key = 0xc003018;
        Easing easing = cache.get(key);
        if (easing == null) {
            easing = new BounceEase();
            cache.append(key, easing);
        }
        return easing;
    }
    
    /**
     * Runs t through e1, then through e2's inverseInterpolate, treating a null easing as identity.
     * With both null, t is returned unchanged.
     */
    public final static float interpolate(float t, Easing e1, Easing e2) {
        return e2 == null ? (e1 == null ? t : e1.interpolate(t))
                : e2.inverseInterpolate(e1 == null ? t : e1.interpolate(t));
    }
}
