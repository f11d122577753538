package com.ucweb.base.collect.event;

/**
 * Weak-reference event source whose argument is a {@link com.ucweb.base.model.PooledMap} or null,
 * typed Object as its listeners' onEvent takes it.
 */
public final class WeakObjectEventSource extends WeakEventSource<Object, Object> {

}
