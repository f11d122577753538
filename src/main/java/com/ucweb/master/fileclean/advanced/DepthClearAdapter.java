/*
 * Adapts a tree of CleanItem rows for the ListView in DepthClearView, showing only the tree's
 * visible children. getView picks a row class from each item's type and reuses convertView only
 * when it is already that class. New checkable rows get the host's checkListener once, when they
 * are created. setData swaps the tree and refreshes the list; the host calls it whenever the
 * scanner or cleaner reports changes.
 */
package com.ucweb.master.fileclean.advanced;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ucweb.base.Preconditions;
import com.ucweb.base.model.WeightedTreeNode;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.utils.view.AppView;
import com.ucweb.master.fileclean.utils.view.GroupView;
import com.ucweb.master.fileclean.utils.view.ItemView;
import com.ucweb.master.main.page.entry.EntryItem;
import com.ucweb.master.ui.view.MainListItemView;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

final class DepthClearAdapter extends BaseAdapter {
    final DepthClearView host;
    DepthClearAdapter(DepthClearView host) { super(); this.host = host; }
    /**
     * Null until the first setData, and reset to null when the host hides; getCount reports 0 in
     * that case, so no row is requested.
     */
    private WeightedTreeNode<CleanItem> items;
    public final void setData(WeightedTreeNode<CleanItem> data) { items = data;  notifyDataSetChanged(); }
    @Override public final int getCount() { return items != null ? items.getVisibleCount() : 0; }
    @Override public final Object getItem(int position) { return null; }
    @Override public final long getItemId(int position) { return 0; }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Each position is looked up in the tree on every call, so a tree changed without setData
        // would not reach the ListView.
        CleanItem item = items.getChild(position);
        switch (item.type) {
            case 1: {
                // A recycled view of another class is dropped rather than cast, so the cast on the
                // next line never fails.
                view = (convertView == null || convertView instanceof GroupView)? convertView : null;
                GroupView itemView = (GroupView) view;
                if (itemView == null) {
                    itemView = new GroupView(host.getContext());
                    view = itemView;
                }
                itemView.bind(item);
                break;
            }
            case 3: {
                view = (convertView == null || convertView instanceof ItemView)? convertView : null;
                ItemView itemView = (ItemView) view;
                if (itemView == null) {
                    itemView = new ItemView(host.getContext());
                    view = itemView;
                    // The listener is attached only when the view is built, so a recycled row is
                    // not given a second copy of the same listener.
                    itemView.getCheckHelper().addListener(host.checkListener);
                }
                itemView.bind(item);
                break;
            }
            // Types 0 and 2 share AppView but are distinct view types, so the ListView only
            // recycles each within its own type.
            case 0:
            case 2: {
                view = (convertView == null || convertView instanceof AppView)? convertView : null;
                AppView itemView = (AppView) view;
                if (itemView == null) {
                    itemView = new AppView(host.getContext());
                    view = itemView;
                    itemView.getCheckHelper().addListener(host.checkListener);
                }
                itemView.bind(item);
                break;
            }
            case 4: {
                view = (convertView == null || convertView instanceof MainListItemView)? convertView : null;
                MainListItemView itemView = (MainListItemView) view;
                if (itemView == null) {
                    itemView = new MainListItemView(host.getContext());
                    view = itemView;
                }
                // This row binds no item data, so a fresh EntryItem with the same fixed title and
                // id is built on each bind.
                EntryItem entryItem = new EntryItem();
                entryItem.titleRes = R.string.uninstall_app;
                entryItem.id = 1545119524;
                itemView.setData(entryItem);
                // A fixed 48dp height is set on every bind, covering rows that were built here
                // without layout params.
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(48.0F)));
                break;
            }
            default: {
                Preconditions.assertThat(false, "");
            }
        }
        return view;
    }

    /**
     * ListView requires this to lie in 0..getViewTypeCount()-1, so every item type must be one of
     * the five handled by getView.
     */
    @Override public final int getItemViewType(int position) {
        CleanItem item = items.getChild(position);
        return item.type;
    }

    @Override public final int getViewTypeCount() {
        return 5;
    }
}
