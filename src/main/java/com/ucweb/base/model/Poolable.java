/*
 * Link slot ObjectPool chains instances through; non-null marks a released instance.
 */
package com.ucweb.base.model;

public interface Poolable {
    Object getNextInPool();
    void setNextInPool(Object nextInPool);
}
