/*
 * assertThat throws an AssertionError carrying the message when the condition is false; rethrow
 * wraps the deepest cause in a RuntimeException.
 */
package com.ucweb.base;

public final class Preconditions {
    public static void assertThat(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    public static void rethrow(Throwable thr) {
        throw new RuntimeException(rootCause(thr));
    }

    private static Throwable rootCause(Throwable thr) {
        // Stops at a throwable that is its own cause.
        while (thr.getCause() != null && thr != thr.getCause()) {
            thr = thr.getCause();
        }
        return thr;
    }
}
