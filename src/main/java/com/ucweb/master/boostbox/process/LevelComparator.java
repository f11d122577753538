package com.ucweb.master.boostbox.process;

import java.util.Comparator;

/**
 * Sorts in descending order of minLevel, then descending totalMemory. Equal on both returns 0.
 */
final class LevelComparator implements Comparator {
    final DefaultProcessFinder finder;

    LevelComparator(DefaultProcessFinder finder) {
        this.finder = finder;
    }

    @Override
    public final int compare(Object obj, Object o) {
        RunningProcess lhs = (RunningProcess) obj;
        RunningProcess rhs = (RunningProcess) o;
        if (lhs.minLevel <= rhs.minLevel) {
            if (lhs.minLevel < rhs.minLevel) {
                return 1;
            }
            if (lhs.totalMemory <= rhs.totalMemory) {
                return lhs.totalMemory < rhs.totalMemory ? 1 : 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
}
