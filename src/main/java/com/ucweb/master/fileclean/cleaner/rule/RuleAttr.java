/*
 * Holds one attribute condition for a native file rule: category selects the attribute kind and
 * attrType the mapped region kind. secondValue stays null unless the region carries both a bottom
 * and a top bound.
 */
package com.ucweb.master.fileclean.cleaner.rule;

public final class RuleAttr<T> {
    public final int category;
    public final int attrType;
    public final T firstValue;
    public final T secondValue;

    public RuleAttr(int category, int attrType, T value) {
        this.category = category;
        this.attrType = attrType;
        this.secondValue = null;
        this.firstValue = value;
    }

    public RuleAttr(int category, int attrType, T value, T otherValue) {
        this.category = category;
        this.attrType = attrType;
        this.secondValue = otherValue;
        this.firstValue = value;
    }
}
