/*
 * Bundles one file rule with the package it belongs to. The rule id, package name and package
 * alias collection are read once in the constructor, so FileCleaner can use them without going
 * back to the PackageRule.
 */
package com.ucweb.master.fileclean.cleaner;

import com.ucweb.master.fileclean.rules.model.FileRule;
import com.ucweb.master.fileclean.rules.model.PackageRule;

import java.util.Collection;

public final class CleanTarget {
    private final long ruleId;
    private final String pkg;
    private final Collection<String> rules;
    private final FileRule rule;

    public CleanTarget(FileRule rule, PackageRule pkg) {
        this.ruleId = rule.getRuleId();
        this.rule = rule;
        this.pkg = pkg.getPkg();
        // Despite its name, this field holds the package's alias collection, stored exactly as
        // getPkgAlias returns it.
        this.rules = pkg.getPkgAlias();
    }

    public final long getRuleId() {
        return ruleId;
    }

    public final String getPkg() {
        return this.pkg;
    }

    public final Collection<String> getRules() {
        return rules;
    }

    public final FileRule getRule() {
        return rule;
    }
}
