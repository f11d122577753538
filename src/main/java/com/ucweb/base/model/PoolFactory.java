/*
 * Supplies new instances to ObjectPool when its chain is empty.
 */
package com.ucweb.base.model;

public interface PoolFactory<T> {
    T create();
}
