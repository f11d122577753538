package com.ucweb.base.collect.event;

import com.ucweb.base.model.PooledMap;

/**
 * Weak-reference event source whose argument is a PooledMap.
 */
public final class WeakObjectEventSource extends WeakEventSource<Object, PooledMap> {

}
