/*
 * Subclasses supply a raw curve easeIn and a companion easeOut on [0,1]. interpolate and
 * inverseInterpolate shape these by type into an ease-in, a mirrored ease-out, or an in-out split
 * at 0.5.
 */
package com.ucweb.ui.flux.easing;

public abstract class Easing {
    public final int type;
    
    public Easing(int type) {
        this.type = type;
    }
    
    public final float interpolate(float t) {
        switch (type) {
        case 1: // EASE_IN
            return easeIn(t, true);
        case 2: // EASE_OUT
            // Mirroring with a t-squared curve: t=0.25 gives 1 − 0.75·0.75 = 0.4375.
            return 1 - easeIn(1 - t, false);
        default: // EASE_IN_OUT
            // Any type other than 1 or 2 lands here. With t squared, t=0.75 gives 0.5·(1 − 0.25) +
            // 0.5 = 0.875.
            return t < 0.5f ? 0.5f * easeIn(t * 2, true)
                            : 0.5f * (1 - easeIn((1 - t) * 2, false)) + 0.5f;
        }
    }
    
    public final float inverseInterpolate(float t) {
        switch (type) {
        case 1: // EASE_IN
            return easeOut(t, true);
        case 2: // EASE_OUT
            return 1 - easeOut(1 - t, false);
        default: // EASE_IN_OUT
            return t < 0.5f ? 0.5f * easeOut(t * 2, true)
                            : 0.5f * (1 - easeOut((1 - t) * 2, false)) + 0.5f;
        }
    }
    
    protected abstract float easeIn  (float t, boolean isOutward);
    protected abstract float easeOut (float t, boolean isOutward);
}
