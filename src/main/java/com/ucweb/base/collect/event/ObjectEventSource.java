package com.ucweb.base.collect.event;

/**
 * Strong-reference event source whose argument is a {@link com.ucweb.base.model.PooledMap} or null,
 * typed Object as its listeners' onEvent takes it.
 */
public final class ObjectEventSource extends StrongEventSource<Object, Object> {

}
