/*
 * Callback that takes one value and returns nothing.
 */
package com.ucweb.base.collect;

public interface Consumer<T> {

    void accept(T t);
}
