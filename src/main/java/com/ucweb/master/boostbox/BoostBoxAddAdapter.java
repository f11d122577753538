/*
 * Feeds the owning add page's item list into a list view, one recycled BoostBoxAddItemView per
 * row; the count and row data are read from the page on each call, so the page must notify after
 * changing items.
 */
package com.ucweb.master.boostbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class BoostBoxAddAdapter extends BaseAdapter{

    final BoostBoxAddPage page;

    public BoostBoxAddAdapter(BoostBoxAddPage page){
        this.page = page;
    }

    public final int getCount() {
        return page.items == null ? 0 : page.items.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        BoostBoxAddItemView itemView = (BoostBoxAddItemView) convertView;
        if (convertView == null) {
            itemView = new BoostBoxAddItemView(page, page.getContext());
        }

        // No null check is needed here, because getCount reports zero rows while items is null, so
        // the list never asks for a row then.
        BoostBoxAddItem item = page.items.get(position);
        itemView.bind(item);
        itemView.setTag(item);
        return itemView;
    }
}
