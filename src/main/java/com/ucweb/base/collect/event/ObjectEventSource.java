package com.ucweb.base.collect.event;

import com.ucweb.base.model.PooledMap;

/**
 * Strong-reference event source whose argument is a PooledMap.
 */
public final class ObjectEventSource extends StrongEventSource<Object, PooledMap> {

}
