/*
 * Collection step for SimpleCleanTask. compute walks every package in the app rule set and adds
 * each file rule of level exactly 0 to the owner's items, paired with its package. It returns 0 on
 * success and -1 when items is null or the rule set is missing or empty. onPostExecute then steers
 * the owner's state machine and resumes it with that result.
 */
package com.ucweb.master.fileclean.model.clean;

import com.ucweb.base.async.SimpleTask;
import com.ucweb.master.fileclean.cleaner.CleanTarget;
import com.ucweb.master.fileclean.rules.model.FileRule;
import com.ucweb.master.fileclean.rules.model.PackageRule;
import com.ucweb.master.fileclean.rules.model.PackageRuleSet;

import java.util.Collection;
import java.util.Iterator;

final class CollectTypeZeroTask extends SimpleTask {

    @Override
    protected final Object compute(Object notUsed) {
        Integer result;
        // Items are checked here rather than the data source. The owner creates items just before
        // executing this task, and it assigns dataSource in the earlier preparing state.
        if (owner.items == null) {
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
                        if (f.getLevel().intValue() == 0) {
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
        final int merged = (Integer) result;
        // Success while the owner is running leads to scanning the collected items. Failure, or a
        // cleared running flag, goes straight to commit and the finished notification.
        owner.state = owner.running && merged == 0
                ? SimpleCleanTask.STATE_START_IO
                : SimpleCleanTask.STATE_COMMIT_DATASOURCE_MODIFICATION;
        owner.advance(merged);
    }

    CollectTypeZeroTask(SimpleCleanTask owner) {
        super();
        this.owner = owner;
    }

    private final SimpleCleanTask owner;

}
