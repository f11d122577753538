/*
 * Holds the icon, label, text colour and click listener of one action entry as plain mutable
 * state; nothing here draws anything or reacts to clicks.
 */
package com.ucweb.master.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.ucweb.base.AppContext;

import mobi.uclean.R;

public final class ActionItem {
    private Drawable icon = null;
    private String text = null;
    /**
     * Read from the app resources when the object is created, so AppContext must already be usable
     * at that point.
     */
    private int textColor = AppContext.getResources().getColor(R.color.primary_textcolor);;
    private View.OnClickListener clickListener = null;

    public final void setText(CharSequence _text) {
        // Keeps a String copy of any CharSequence, which drops styling spans; null clears the
        // label.
        text = _text == null ? null : _text.toString();
    }

    public final String getText() {
        return text;
    }

    public final void setTextColor(int _color) {
        textColor = _color;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final void setIcon(Drawable _icon) {
        icon = _icon;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public final View.OnClickListener getClickListener() {
        return clickListener;
    }
}
