/*
 * Predicate with no arguments, tested whenever GatedSubscription stores a subscriber.
 */
package com.ucweb.base.collect.event;

public interface Condition {

    boolean test();
}
