/*
 * Throws a RuntimeException for negative int arguments.
 */
package com.ucweb.ui.flux.animation;

final class Preconditions {

    public static void checkNonNegative(int value) {
        if (value < 0) {
            throw new RuntimeException("value can't be negative");
        }
    }

}
