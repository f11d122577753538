package com.ucweb.ui.flux.property;

public abstract class PropertyFactory {
    /**
     * Builds the property that animates propertyId on target. Each subclass exposes one as
     * FACTORY.
     */
    public abstract AnimatedProperty create(Object target, int propertyId);
}
