/*
 * Raw-typed factory that gives PooledMap's pool each fresh PooledMap.
 */
package com.ucweb.base.model;

final class PooledMapFactory implements PoolFactory {
    @Override public final Object create() {
        return new PooledMap();
    }
}
