/*
 * Collection step for the second phase of FullCleanTask. compute takes the single global package
 * rule from the data source and adds each of its file rules with level 0 or 1 to the owner's
 * secondItems, each paired with the global package. It returns -1 when the data source, the global
 * rule or its rule list is missing or empty, and 0 otherwise. onPostExecute uses that result to
 * pick the owner's next state and then calls advance.
 */
package com.ucweb.master.fileclean.model.clean;

import com.ucweb.base.async.SimpleTask;
import com.ucweb.master.fileclean.cleaner.CleanTarget;
import com.ucweb.master.fileclean.rules.model.FileRule;
import com.ucweb.master.fileclean.rules.model.PackageRule;

import java.util.Collection;

final class CollectTypeUpToOneTask extends SimpleTask {
    @Override
    protected final Object compute(Object notUsed) {
        Integer result;
        if (owner.dataSource == null) {
            result = -1;
        } else {
            PackageRule global = owner.dataSource.getGlobalRules();
            if (global == null) {
                result = -1;
            } else {
                Collection<FileRule> rules = global.getRules();
                if (rules == null || rules.isEmpty()) {
                    result = -1;
                } else {
                    for (FileRule f : rules) {
                        // Level at most 1 means both level-0 and level-1 global rules are scanned
                        // in phase two.
                        if (f.getLevel().intValue() <= 1) {
                            owner.secondItems.add(new CleanTarget(f, global));
                        }
                    }
                    result = 0;
                }
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object o) {
        // On success while running, the owner moves to the phase-two scan. Otherwise it skips that
        // scan and goes to commit, which still ends the run with the finished event.
        owner.state = (owner.running && ((Integer) o) == 0)
                ? FullCleanTask.STATE_DOING_PHASE2_IO
                : FullCleanTask.STATE_COMMIT_DATASOURCE_MODIFICATION;
        owner.advance((Integer) o);
    }

    CollectTypeUpToOneTask(FullCleanTask owner) {
        super();
        this.owner = owner;
    }

    private final FullCleanTask owner;

}
