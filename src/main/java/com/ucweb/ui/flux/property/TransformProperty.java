/*
 * Animates one float attribute of a view through its ViewPropertyProxy, chosen by propertyId. Ids
 * 1 to 12 cover alpha, pivots, translation Z, elevation, translation, scale and rotation; ids 100
 * to 111 cover size, margins, scroll and padding. A FloatValue maps each fraction to a float. In
 * absolute mode setValue writes that value with the proxy's setter; in relative mode it adds only
 * the change since the last applied value with the proxy's offset method, so other changes to the
 * same attribute are kept. readCurrentValue loads the proxy's current value as the mapper's start,
 * and setAnimationMode passes layer usage to the proxy.
 */
package com.ucweb.ui.flux.property;

import android.view.View;

import com.ucweb.ui.flux.animation.value.FloatValue;
import com.ucweb.ui.flux.animation.value.Value;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

public final class TransformProperty extends AnimatedProperty {
    /**
     * Views are swapped for their proxy, so the weak reference in AnimatedProperty holds the
     * proxy, not the view. An object whose class is exactly ViewPropertyProxy passes unchanged; a
     * subclass or any other type throws; a null target fails with NullPointerException at
     * getClass.
     */
    private static Object toTransform(Object target) {
        if (target instanceof View) {
            return ViewPropertyProxy.getProxy((View) target);
        } else if (target.getClass() != ViewPropertyProxy.class) {
            throw new RuntimeException("target must be View or Transform");
        }
        return target;
    }
    
    /**
     * flags is passed through as the property id.
     */
    public final static PropertyFactory FACTORY = new PropertyFactory() {
        @Override
        public AnimatedProperty create(Object target, int flags) {
            return new TransformProperty(target, flags);
        }
    };
    
    /**
     * Assigned by createValueHolder during the super constructor, which is why it has no
     * initializer.
     */
    private FloatValue mapper;
    /**
     * Chooses between writing absolute values and adding per-frame deltas in setValue.
     */
    private boolean relative;
    /**
     * The mapped value last applied in relative mode; each delta is measured from it.
     */
    private float lastValue;
    
    public TransformProperty(Object target, int propertyId) {
        super(toTransform(target), propertyId);
    }
    
    @Override
    public Value createValueHolder() {
        return this.mapper = new FloatValue();
    }
    
    @Override
    public void setRelative(boolean relative) {
        this.relative = relative;
    }
    
    @Override
    public void setStartValue(float value) {
        // Seeds the delta base with the mapped value at the given fraction, so the first relative
        // frame adds only the change from there. Without this call the base stays at its previous
        // value, which is 0 for a fresh instance.
        this.lastValue = mapper.evaluateFloat(value);
    }
    
    @Override
    public void setValue(float percent) {
        final ViewPropertyProxy proxy = (ViewPropertyProxy) target.get();
        float value = mapper.evaluateFloat(percent);
        // Relative example: with lastValue 0 and mapped values 30 then 45, the proxy is offset by
        // 30 and then by 15.
        if (relative) {
            final float delta = value - lastValue;
            // A zero change makes no proxy call and leaves lastValue as it is.
            if (delta != 0) {
                // Because the base advances with each applied change, the offsets add up to the
                // full distance from the seeded start.
                lastValue = value;
                switch (propertyId) {
                case 1:
                    proxy.offsetAlpha(delta);
                    break;
                case 2:
                    proxy.offsetPivotX(delta);
                    break;
                case 3:
                    proxy.offsetPivotY(delta);
                    break;
                case 4:
                    proxy.offsetTranslationZ(delta);
                    break;
                case 5:
                    proxy.offsetElevation(delta);
                    break;
                case 6:
                    proxy.offsetTranslationX(delta);
                    break;
                case 7:
                    proxy.offsetTranslationY(delta);
                    break;
                case 8:
                    proxy.offsetScaleX(delta);
                    break;
                case 9:
                    proxy.offsetScaleY(delta);
                    break;
                case 10:
                    proxy.offsetRotation(delta);
                    break;
                case 11:
                    proxy.offsetRotationX(delta);
                    break;
                case 12:
                    proxy.offsetRotationY(delta);
                    break;
                case 100:
                    proxy.offsetWidth(delta);
                    break;
                case 101:
                    proxy.offsetHeight(delta);
                    break;
                case 102:
                    proxy.offsetLeftMargin(delta);
                    break;
                case 103:
                    proxy.offsetTopMargin(delta);
                    break;
                case 104:
                    proxy.offsetRightMargin(delta);
                    break;
                case 105:
                    proxy.offsetBottomMargin(delta);
                    break;
                case 106:
                    proxy.offsetScrollX(delta);
                    break;
                case 107:
                    proxy.offsetScrollY(delta);
                    break;
                case 108:
                    proxy.offsetPaddingLeft(delta);
                    break;
                case 109:
                    proxy.offsetPaddingTop(delta);
                    break;
                case 110:
                    proxy.offsetPaddingRight(delta);
                    break;
                case 111:
                    proxy.offsetPaddingBottom(delta);
                    break;
                default:
                    // An unknown id throws IllegalArgumentException through unsupportedProperty.
                    unsupportedProperty();
                }
            }
        } else {
            // Absolute mode writes the mapped value on every call, even when it has not changed.
            switch (propertyId) {
            case 1:
                proxy.setAlpha(value);
                break;
            case 2:
                proxy.setPivotX(value);
                break;
            case 3:
                proxy.setPivotY(value);
                break;
            case 4:
                proxy.setTranslationZ(value);
                break;
            case 5:
                proxy.setElevation(value);
                break;
            case 6:
                proxy.setTranslationX(value);
                break;
            case 7:
                proxy.setTranslationY(value);
                break;
            case 8:
                proxy.setScaleX(value);
                break;
            case 9:
                proxy.setScaleY(value);
                break;
            case 10:
                proxy.setRotation(value);
                break;
            case 11:
                proxy.setRotationX(value);
                break;
            case 12:
                proxy.setRotationY(value);
                break;
            case 100:
                proxy.setWidth(value);
                break;
            case 101:
                proxy.setHeight(value);
                break;
            case 102:
                proxy.setLeftMargin(value);
                break;
            case 103:
                proxy.setTopMargin(value);
                break;
            case 104:
                proxy.setRightMargin(value);
                break;
            case 105:
                proxy.setBottomMargin(value);
                break;
            case 106:
                proxy.setScrollX(value);
                break;
            case 107:
                proxy.setScrollY(value);
                break;
            case 108:
                proxy.setPaddingLeft(value);
                break;
            case 109:
                proxy.setPaddingTop(value);
                break;
            case 110:
                proxy.setPaddingRight(value);
                break;
            case 111:
                proxy.setPaddingBottom(value);
                break;
            default:
                unsupportedProperty();
            }
        }
    }
    
    @Override
    public void readCurrentValue() {
        // Each case reads the same proxy attribute that its setValue case writes, and the result
        // becomes mapper.startValue.
        final ViewPropertyProxy proxy = (ViewPropertyProxy) target.get();
        float value;
        switch (propertyId) {
        case 1:
            value = proxy.getAlpha();
            break;
        case 2:
            value = proxy.getPivotX();
            break;
        case 3:
            value = proxy.getPivotY();
            break;
        case 4:
            value = proxy.getTranslationZ();
            break;
        case 5:
            value = proxy.getElevation();
            break;
        case 6:
            value = proxy.getTranslationX();
            break;
        case 7:
            value = proxy.getTranslationY();
            break;
        case 8:
            value = proxy.getScaleX();
            break;
        case 9:
            value = proxy.getScaleY();
            break;
        case 10:
            value = proxy.getRotation();
            break;
        case 11:
            value = proxy.getRotationX();
            break;
        case 12:
            value = proxy.getRotationY();
            break;
        case 100:
            value = proxy.getWidth();
            break;
        case 101:
            value = proxy.getHeight();
            break;
        case 102:
            value = proxy.getLeftMargin();
            break;
        case 103:
            value = proxy.getTopMargin();
            break;
        case 104:
            value = proxy.getRightMargin();
            break;
        case 105:
            value = proxy.getBottomMargin();
            break;
        case 106:
            value = proxy.getScrollX();
            break;
        case 107:
            value = proxy.getScrollY();
            break;
        case 108:
            value = proxy.getPaddingLeft();
            break;
        case 109:
            value = proxy.getPaddingTop();
            break;
        case 110:
            value = proxy.getPaddingRight();
            break;
        case 111:
            value = proxy.getPaddingBottom();
            break;
        default:
            // value needs a definite assignment here because the compiler cannot see that
            // unsupportedProperty always throws.
            value = 0;
            unsupportedProperty();
        }
        this.mapper.startValue = value;
    }
    
    @Override
    public void setAnimationMode(boolean alive) {
        final ViewPropertyProxy proxy = (ViewPropertyProxy) target.get();
        // alive is passed to the proxy, which switches its layer use around the animation.
        proxy.updateLayerUsage(alive);
    }
}
