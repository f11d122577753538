/*
 * Supplies a list view with one SortItemView row per PageIndex, reusing the row the list hands
 * back and rebinding it to the page at that position.
 */
package com.ucweb.master.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ucweb.master.ui.page.PageIndex;

import java.util.List;

public final class PageAdapter extends BaseAdapter {

    private List<PageIndex> pages;

    private Context context;
    
    public PageAdapter(Context context, List<PageIndex> pages) {
        this.pages = pages;
        this.context = context;
    }

    @Override
    public final int getCount() { return pages.size(); }

    @Override
    public final Object getItem(int position) { return pages.get(position); }

    @Override
    public final long getItemId(int position) { return position; }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is cast straight to SortItemView, so rows from this adapter must be
        // the only views the list passes back here.
        SortItemView view = (SortItemView) convertView;
        if (view == null) {
            view = new SortItemView(this.context);
        }

        view.bindPage(pages.get(position));

        return view;
    }
}
