package com.ucweb.base.collect.event;

import com.ucweb.base.model.PooledMap;

/**
 * Listener shape that matches ObjectEventSource.
 */
public interface EventListener extends Listener<Object, PooledMap> {

}
