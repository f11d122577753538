/*
 * Collection step for the first phase of FullCleanTask. compute walks every package in the app
 * rule set and adds each file rule of level exactly 1 to the owner's items list, paired with its
 * package as a CleanTarget. It returns 0 on success and -1 when the data source or the rule set is
 * missing or empty. onPostExecute takes that result, picks the owner's next state and resumes the
 * owner's state machine through advance.
 */
package com.ucweb.master.fileclean.model.clean;

import com.ucweb.base.async.SimpleTask;
import com.ucweb.master.fileclean.cleaner.CleanTarget;
import com.ucweb.master.fileclean.rules.model.FileRule;
import com.ucweb.master.fileclean.rules.model.PackageRule;
import com.ucweb.master.fileclean.rules.model.PackageRuleSet;

import java.util.Collection;
import java.util.Iterator;

final class CollectTypeOneTask extends SimpleTask {

    @Override
    protected final Object compute(Object notUsed) {
        Integer result ;
        if (owner.dataSource == null) {
            result = -1;
        } else {
            final PackageRuleSet ruleSet = owner.dataSource.getAppRules();
            if (ruleSet == null || ruleSet.isEmpty()) {
                result = -1;
            } else {
                for (Iterator iterator = ruleSet.iterator(); iterator.hasNext();) {
                    PackageRule pkg = (PackageRule) iterator.next();
                    Collection<FileRule> rules = pkg.getRules();
                    for (FileRule f : rules) {
                        // Only level 1 is kept here; level-0 rules are gathered by
                        // CollectTypeZeroTask for SimpleCleanTask.
                        if (f.getLevel().intValue() == 1) {
                            owner.items.add(new CleanTarget(f, pkg));
                        }
                    }
                }
                result = 0;
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        int merged = (Integer) result;
        // Success while the owner is still running leads to the phase-one scan. A result of -1, or
        // running already cleared, jumps to the commit state, so the owner finishes and notifies
        // observers without scanning.
        owner.state = (owner.running && merged == 0)
                ? FullCleanTask.STATE_START_IO
                : FullCleanTask.STATE_COMMIT_DATASOURCE_MODIFICATION;
        owner.advance(merged);
    }

    CollectTypeOneTask(FullCleanTask owner) {
        super();
        this.owner = owner;
    }

    private final FullCleanTask owner;

}
