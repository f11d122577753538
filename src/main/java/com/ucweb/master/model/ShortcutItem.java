/*
 * Holds a title, subtitle, icon and selected flag for one selectable shortcut entry; fields start
 * null or false and every setter stores its value unchanged.
 */
package com.ucweb.master.model;

import android.graphics.drawable.Drawable;

public final class ShortcutItem {
    private String title;
    private String subtitle;
    private Drawable icon;
    private boolean selected;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String _title) {
        title = _title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String _subtitle) {
        subtitle = _subtitle;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable _icon) {
        icon = _icon;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Replaces the selection outright; a caller wanting to toggle must read isSelected first.
     */
    public final void setSelected(boolean _seleted) {
        selected = _seleted;
    }

}
