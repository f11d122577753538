/*
 * Gson model for one path pattern in a file rule: storage type, base path, pattern type,
 * case-sensitivity flag and the pattern string. All values are boxed or strings, so missing keys
 * come back as null, and case_sensitive is an Integer rather than a boolean.
 */
package com.ucweb.master.fileclean.rules.model;

import com.google.gson.annotations.SerializedName;

public final class PathPattern {
    
    @SerializedName("storage_type")
    private Integer storage_type;
    
    @SerializedName("path")
    private String path;
    
    @SerializedName("pattern_type")
    private Integer pattern_type;
    
    @SerializedName("case_sensitive")
    private Integer case_sensitive;
    
    @SerializedName("pattern")
    private String pattern;
    
    public final String getPath() {
        return path;
    }
    
    public final String getPattern() {
        return pattern;
    }
    
    public final Integer getPatternType() {
        return pattern_type;
    }
    
    public final Integer getStorageType() {
        return storage_type;
    }
    
    public final Integer getCaseSensitive() {
        return case_sensitive;
    }
}
