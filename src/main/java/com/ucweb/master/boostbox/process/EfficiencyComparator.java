package com.ucweb.master.boostbox.process;

import java.util.Comparator;

final class EfficiencyComparator implements Comparator {
    final DefaultProcessFinder finder;

    EfficiencyComparator(DefaultProcessFinder finder) {
        this.finder = finder;
    }

    @Override
    public final int compare(Object obj, Object o) {
        RunningProcess lhs = (RunningProcess) obj;
        RunningProcess rhs = (RunningProcess) o;
        // Weight is reclaimable bytes over restarts plus one. For example, 60 MB with 2 restarts
        // weighs 20 MB.
        float leftWeight = ((float) lhs.reclaimableMemory) / ((float) (lhs.restartCount + 1));
        float rightWeight = ((float) rhs.reclaimableMemory) / ((float) (rhs.restartCount + 1));
        // Heavier weight sorts first. Ties go to the higher minLevel.
        if (!(leftWeight > rightWeight)) {
            if (leftWeight < rightWeight) {
                return 1;
            }
            if (lhs.minLevel <= rhs.minLevel) {
                return lhs.minLevel < rhs.minLevel ? 1 : 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
}
