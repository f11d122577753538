/*
 * Holds the icon, name and checkbox of one whitelist row, so WhiteListAdapter looks them up once
 * per inflated row and reuses them through the view tag.
 */
package com.ucweb.master.ui.page;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    ImageView icon;
    TextView name;
    CheckBox checkBox;
    final com.ucweb.master.ui.page.WhiteListAdapter adapter;

    private ItemViewHolder(com.ucweb.master.ui.page.WhiteListAdapter adapter) {
        this.adapter = adapter;
    }

    ItemViewHolder(com.ucweb.master.ui.page.WhiteListAdapter adapter, byte b) {
        this(adapter);
    }
}
