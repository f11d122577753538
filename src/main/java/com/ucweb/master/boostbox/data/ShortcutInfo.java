package com.ucweb.master.boostbox.data;

/**
 * One boost box: its category id and name.
 */
public class ShortcutInfo {
    public final int category;
    public String name;

    public ShortcutInfo(int category, String name) {
        this.category = category;
        this.name = name;
    }
}
