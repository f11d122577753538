/*
 * Gson model for the attribute part of a file rule: a type, a mode, and lists of Region ranges for
 * size, modification time, access time and count. Every field is a boxed value or a collection, so
 * any key missing from the JSON reads back as null.
 */
package com.ucweb.master.fileclean.rules.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public final class FileAttrPattern {
    
    @SerializedName("type")
    private Integer type;
    
    @SerializedName("mode")
    private Integer mode;
    
    @SerializedName("size")
    private Collection<Region> size;
    
    @SerializedName("mtime")
    private Collection<Region> mtime;
    
    @SerializedName("atime")
    private Collection<Region> atime;
    
    @SerializedName("count")
    private Collection<Region> count;
    
    public final Integer getType() {
        return type;
    }
    
    public final Integer getMode() {
        return mode;
    }
    
    public final Collection<Region> getSize() {
        return size;
    }
    
    public final Collection<Region> getMtime() {
        return mtime;
    }
    
    public final Collection<Region> getAtime() {
        return atime;
    }
    
    public final Collection<Region> getCount() {
        return count;
    }
}
