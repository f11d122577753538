/*
 * Receives state numbers and holds the table of which state may follow which.
 */
package com.ucweb.base.app;

public abstract class StateObserver {

    /**
     * Example: 3 is allowed only from 2 or 4; any target outside 1 to 6 is refused.
     */
    public static boolean isTransitionAllowed(int from, int to) {
        switch (to) {
            case 1:
                return from == 6;
            case 2:
            case 6:
                return from == 1 || from == 5;
            case 4:
                return from == 3;
            case 3:
            case 5:
                return from == 2 || from == 4;
            default:
                return false;
        }
    }

    public abstract void onStateChanged(int state);
}
