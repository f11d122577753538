package com.ucweb.base.collect.event;

/** 
 * Called by a signal to indicate an event being fired. 
 */
public interface Subscriber {

    /**
     * Signal.fire calls subscribers from the last added to the first.
     */
    void run();
}
