/*
 * An identity curve: easeIn and easeOut both return t, so interpolate and inverseInterpolate
 * return t unchanged.
 */
package com.ucweb.ui.flux.easing;

final class LinearEase extends Easing {
    public LinearEase() {
        super(1);
    }
    
    @Override
    protected float easeIn(float t, boolean isOutward) {
        return t;
    }
    
    @Override
    protected float easeOut(float t, boolean isOutward) {
        return t;
    }
}
