/*
 * Gson model for one tag, linked to FileRule entries through the shared tag_id value, with a name
 * and a description.
 */
package com.ucweb.master.fileclean.rules.model;

import com.google.gson.annotations.SerializedName;

public final class TagInfo {
    
    @SerializedName("tag_id")
    private Long tag_id;
    
    @SerializedName("name")
    private String name;
    
    @SerializedName("desc")
    private String desc;
    
    public final Long getTagId() {
        return tag_id;
    }
    
    public final String getName() {
        return name;
    }
}
