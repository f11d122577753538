/*
 * Gson model for one range used by FileAttrPattern. Each getter returns the value of its own JSON
 * key: getTop reads lv, getRight ru, getBottom rv, getLeft lu and getOrigin op, and each is null
 * when its key is absent.
 */
package com.ucweb.master.fileclean.rules.model;

import com.google.gson.annotations.SerializedName;

public final class Region {
    
    @SerializedName("lv")
    private Integer top;
    
    @SerializedName("ru")
    private Integer right;
    
    @SerializedName("rv")
    private Integer bottom;
    
    @SerializedName("lu")
    private Integer left;
    
    @SerializedName("op")
    private Integer origin;
    
    public final Integer getOrigin() {
        return origin;
    }
    
    public final Integer getBottom() {
        return bottom;
    }
    
    public final Integer getRight() {
        return right;
    }
    
    public final Integer getTop() {
        return top;
    }
    
    public final Integer getLeft() {
        return left;
    }
}
