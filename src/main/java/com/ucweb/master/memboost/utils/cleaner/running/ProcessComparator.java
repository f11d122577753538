/*
 * Orders running processes for display: selected entries come before unselected ones, and memory
 * breaks ties within each group.
 */
package com.ucweb.master.memboost.utils.cleaner.running;

import java.util.Comparator;

public final class ProcessComparator implements Comparator {

    private final boolean ascending;

    public ProcessComparator(final boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public final int compare(final Object l, final Object r) {
        final RunningProcess lhs = (RunningProcess) l;
        final RunningProcess rhs = (RunningProcess) r;

        if (lhs.isSelected() && !rhs.isSelected()) {
            return -1;
        } else if (!lhs.isSelected() && rhs.isSelected()) {
            return 1;
        }

        final long memoryL = lhs.getMemory();
        final long memoryR = rhs.getMemory();
        // With ascending true the larger memory sorts first, e.g. 300 before 100; with ascending
        // false, 100 comes before 300.
        if (memoryL < memoryR) {
            return ascending ? 1 : -1;
        }
        if (memoryL > memoryR) {
            return ascending ? -1 : 1;
        }
        return 0;
    }

}
