/*
 * Adapts the visible children of a WeightedTreeNode of CleanItems to a ListView, choosing a row
 * view class from each item's type. Rows reuse convertView when its class matches. Each newly
 * built checkable row gets the owner's itemCheckListener, so check changes flow back to the items.
 */
package com.ucweb.master.fileclean.standard;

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

final class CleanListAdapter extends BaseAdapter {

    /**
     * The owning view supplies the Context for new rows and the shared check listener.
     */
    final StandardCleanView owner;
    private WeightedTreeNode<CleanItem> items;

    CleanListAdapter(StandardCleanView view) {
        owner = view;
    }

    public final void setItems(WeightedTreeNode<CleanItem> items) {
        // Replacing the tree redraws the list. Passing null makes getCount return 0.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items != null ? items.getVisibleCount() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the visible children, matching getCount. Types 1, 3, 0 or 2, and 4 map
        // to GroupView, ItemView, AppView and MainListItemView.
        CleanItem item = items.getChild(position);
        switch (item.type) {
        case 1: {
            GroupView groupView = null;
            // A convertView of another class is not cast. The local stays null and a fresh row is
            // built.
            if (null == convertView || convertView instanceof GroupView) {
                groupView = (GroupView) convertView;
            }

            if (groupView == null) {
                groupView = new GroupView(owner.getContext());
                // The listener is added only when the row is created, so a recycled row never gets
                // it twice.
                groupView.getCheckHelper().add(owner.itemCheckListener);
            }

            groupView.bind(item);
            return groupView;
        }

        case 3: {
            ItemView itemView = null;
            if (null == convertView || convertView instanceof ItemView) {
                itemView = (ItemView) convertView;
            }

            if (itemView == null) {
                itemView = new ItemView(owner.getContext());
                itemView.getCheckHelper().add(owner.itemCheckListener);
            }

            itemView.bind(item);
            return itemView;
        }

        case 0:
        case 2: {
            AppView appView = null;
            if (null == convertView || convertView instanceof AppView) {
                appView = (AppView) convertView;
            }

            if (appView == null) {
                appView = new AppView(owner.getContext());
                appView.getCheckHelper().add(owner.itemCheckListener);
            }

            appView.bind(item);
            return appView;
        }
        case 4: {
            MainListItemView mainView = null;
            if (null == convertView || convertView instanceof MainListItemView) {
                mainView = (MainListItemView) convertView;
            }

            if (mainView == null) {
                mainView = new MainListItemView(owner.getContext());
            }

            // Type 4 ignores the item's data and always shows the same entry with a fixed title
            // and id, sized to full width and 48 dp tall.
            EntryItem data = new EntryItem();
            data.titleRes = R.string.clear_depth;
            data.id = 1399057724;
            mainView.setData(data);
            mainView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(48.0F)));
            return mainView;
        }

        default: {
            // Any other type trips the assertion.
            Preconditions.assertThat(false, "");
            return null;
        }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        CleanItem item = items.getChild(position);
        // The item type is used directly as the view type, so every type must lie in 0..4 to stay
        // within getViewTypeCount.
        return item.type;
    }

    @Override
    public final int getViewTypeCount() {
        // One view type for each item type from 0 to 4.
        return 5;
    }
    
}
