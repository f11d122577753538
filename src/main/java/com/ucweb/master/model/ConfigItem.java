/*
 * Holds a key plus value, extra and description strings; the last three start empty, the key
 * starts null, and every setter stores what it gets, null included.
 */
package com.ucweb.master.model;

public final class ConfigItem {
    private String key;
    private String value = "";
    private String extra = "";
    private String description = "";

    public final void setKey(String _key) {
        key = _key;
    }

    public final void setValue(String _value) {
        value = _value;
    }

    public final void setExtra(String _extra) {
        extra = _extra;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String _description) {
        description = _description;
    }
}
