/*
 * Base for one animated attribute of a target, held weakly. Subclasses choose the value holder,
 * write a fraction into the target in setValue, and load the target's current value as the start
 * in readCurrentValue.
 */
package com.ucweb.ui.flux.property;

import com.ucweb.ui.flux.animation.value.Value;

import java.lang.ref.WeakReference;

public abstract class AnimatedProperty {
    public final WeakReference<Object> target;
    protected int propertyId;
    
    public final Value value;
    
    public AnimatedProperty(Object target, int propertyId) {
        this.target     = new WeakReference<Object>(target);
        this.propertyId = propertyId;
        // createValueHolder runs before subclass field initializers and constructor bodies. A
        // subclass field assigned there must have no initializer, or it would be reset afterwards.
        this.value      = createValueHolder();
    }
    
    protected final void unsupportedProperty() {
        throw new IllegalArgumentException("propertyId=" + propertyId + " can't be handled by "
                + getClass().getSimpleName());
    }
    
    protected abstract Value createValueHolder();
    
    public void setRelative(boolean relative) { }
    public void setStartValue(float value) { }
    
    public abstract void setValue(float percent);
    public abstract void setAnimationMode(boolean alive);
    public abstract void readCurrentValue();
    
    public final void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }
    
    public final boolean isTargetAlive() {
        return target.get() != null;
    }
}
