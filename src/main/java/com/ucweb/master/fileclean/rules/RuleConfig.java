/*
 * Holds the cleaning rules as a serializable object: a set of per-package rules under "apps" and
 * one rule under "global". Adding rules creates the set on first use and merges into it, so a
 * later rule for the same package replaces the earlier one.
 */
package com.ucweb.master.fileclean.rules;

import com.google.gson.annotations.SerializedName;
import com.ucweb.data.SerializableData;
import com.ucweb.master.fileclean.rules.model.PackageRule;
import com.ucweb.master.fileclean.rules.model.PackageRuleSet;

import java.util.Collection;

public class RuleConfig extends SerializableData {

    @SerializedName("apps")
    private PackageRuleSet apps;

    @SerializedName("global")
    private PackageRule global;

    public PackageRuleSet appRules() {
        return apps;
    }

    public void appRules(Collection<? extends PackageRule> rules) {
        if (apps == null) {
            apps = new PackageRuleSet();
        }
        apps.addAll(rules);
    }

    public PackageRule globalRules() {
        return global;
    }

    public void globalRules(PackageRule rule) {
        global = rule;
    }

    @Override
    protected int version() {
        return 1;
    }
}
