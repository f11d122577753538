/*
 * Binds WhiteListPage's shared items list to rows that show an icon, a label and a checkbox.
 * Checkbox clicks become selection changes reported to the page's listener. The page's scan task
 * fills the same list, so count and rows follow its contents on each redraw.
 */
package com.ucweb.master.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ucweb.master.model.ShortcutItem;

import mobi.uclean.R;

public final class WhiteListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    final WhiteListPage page;

    public WhiteListAdapter(WhiteListPage whiteListPage, Context context) {
        this.page = whiteListPage;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.page.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.page.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once, and their child views are cached in an ItemViewHolder stored as
        // the row's tag; recycled rows reuse that holder.
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.listview_keep_item, null);
            holder = new ItemViewHolder(this, (byte) 0);
            holder.name = (TextView) convertView.findViewById(R.id.keep_item_name_textview);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.keep_item_state_checkbox);
            holder.icon = (ImageView) convertView.findViewById(R.id.keep_item_icon_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final ShortcutItem item;
        // An empty list or an out-of-range position yields no item, so the row shows Unknown, the
        // default app icon and a hidden checkbox.
        if (this.page.items == null || this.page.items.size() <= 0 || position < 0 || position >= this.page.items.size()) {
            item = null;
        } else {
            item = (ShortcutItem) this.page.items.get(position);
        }
        holder.name.setText(item == null ? "Unknown" : item.getSubtitle());
        holder.icon.setImageDrawable(item == null || item.getIcon() == null ?
                this.page.getResources().getDrawable(android.R.drawable.sym_def_app_icon) : item.getIcon());
        if (item == null) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.isSelected());
            // The listener is replaced on every bind, because a recycled row would otherwise still
            // toggle the item it showed before.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    WhiteListAdapter.this.toggleSelection(item);
                }
            });
        }
        return convertView;
    }

    /**
     * Flips the item's flag and reports the new state to the listener as selected or deselected.
     * It then redraws so each checkbox matches item.isSelected.
     */
    public final void toggleSelection(ShortcutItem item) {
        boolean isSelected = !item.isSelected();
        item.setSelected(isSelected);
        if (isSelected) {
            this.page.pageListener.onAppSelected(item);
        } else {
            this.page.pageListener.onAppDeselected(item);
        }
        notifyDataSetChanged();
    }
}
