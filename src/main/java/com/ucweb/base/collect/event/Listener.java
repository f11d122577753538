/*
 * Callback receiving an event's sender, integer type and argument from an EventSource.
 */
package com.ucweb.base.collect.event;

public interface Listener<S, A> {

    void onEvent(S source, int event, A argument);
}
