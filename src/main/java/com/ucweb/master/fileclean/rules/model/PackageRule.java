/*
 * Gson model for the rules of one package, along with its aliases, version and revision.
 * PackageRuleSet keys entries by getPkg, so two rules with the same pkg cannot both sit in one
 * set.
 */
package com.ucweb.master.fileclean.rules.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public final class PackageRule {
    
    @SerializedName("pkg")
    private String pkg;
    
    @SerializedName("pkg_alias")
    private Collection<String> pkg_alias;
    
    @SerializedName("version")
    private Integer version;
    
    @SerializedName("revision")
    private Integer revision;
    
    @SerializedName("rules")
    private Collection<FileRule> rules;
    
    public final String getPkg() {
        return pkg;
    }
    
    public final Collection<String> getPkgAlias() {
        return pkg_alias;
    }
    
    public final Collection<FileRule> getRules() {
        return rules;
    }
}
