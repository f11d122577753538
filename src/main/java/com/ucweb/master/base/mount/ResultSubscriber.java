/*
 * Single-method callback contract: an implementation does its work and passes a value of type R to
 * the given consumer.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;

/**
 * The action that RootShell.runPrivileged runs between its read-write and read-only remounts; it
 * hands its result to the callback.
 */
public interface ResultSubscriber<R> {
    void subscribe(Consumer<R> callback);
}
