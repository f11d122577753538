/*
 * Gson model for one cleaning rule: its own id, the tag id that links it to a TagInfo, type,
 * result and level codes, the path patterns it applies to and an attribute pattern. The getters
 * only return the parsed values, and a key absent from the JSON yields null.
 */
package com.ucweb.master.fileclean.rules.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public final class FileRule {
    
    @SerializedName("rule_id")
    private Long rule_id;
    
    @SerializedName("tag_id")
    private Long tag_id;
    
    @SerializedName("type")
    private Integer type;
    
    @SerializedName("result")
    private Integer result;
    
    @SerializedName("level")
    private Integer level;
    
    @SerializedName("path_patterns")
    private Collection<PathPattern> path_patterns;
    
    @SerializedName("file_attr_pattern")
    private FileAttrPattern file_attr_pattern;
    
    public final Long getRuleId() {
        return rule_id;
    }
    
    public final Long getTagId() {
        return tag_id;
    }
    
    public final Integer getType() {
        return type;
    }
    
    public final Integer getResult() {
        return result;
    }
    
    public final Integer getLevel() {
        return level;
    }
    
    public final Collection<PathPattern> getPathPatterns() {
        return path_patterns;
    }
    
    public final FileAttrPattern getFileAttrPattern() {
        return file_attr_pattern;
    }
}
