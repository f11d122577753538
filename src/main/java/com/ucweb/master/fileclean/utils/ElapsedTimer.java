/*
 * Times a single named event at a time: start records the clock, and stop logs the elapsed tenths
 * of a second under the same key.
 */
package com.ucweb.master.fileclean.utils;

import com.ucweb.master.base.log.Log2;

public final class ElapsedTimer {

    private long startNanos;

    public final void start(String elapsedKey) {
        startNanos = System.nanoTime();
        Log2.startTimedEvent(elapsedKey);
    }

    /**
     * Must follow start, because startNanos is shared. Integer division truncates, so
     * 2,350,000,000 ns logs as "23".
     */
    public final void stop(String elapsedKey) {
        long nanosTime = System.nanoTime();
        // elapsed time in tenths of a second
        long tenths = (nanosTime - startNanos) / 100000000L;
        Log2.endTimedEventWithArgs(elapsedKey, "ElapsedTime", Long.toString(tenths));
    }

}
