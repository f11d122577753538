/*
 * Backs a list view of scanned apps, one ListItemView row per AppItem. setItems replaces the whole
 * list and notifies observers so the view redraws. getCount, getItem and getView then read that
 * list by position. A recycled ListItemView is refilled in getView rather than rebuilt.
 */
package com.ucweb.master.appmanager.uninstall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.view.ListItemView;
import com.ucweb.master.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

/**
 * Adapter of the app list.
 */
public final class AppListAdapter extends BaseAdapter {
    
    /** store the uninstall data. */
    private List<AppItem> items = new ArrayList<AppItem>();
    
    /** store the context. */
    private Context context;
    
    /** Creates the adapter for the given context. */
    public AppListAdapter(Context paramContext)
    {
        // The context is required because getView builds new rows with it.
        Preconditions.assertThat(paramContext != null, "");
        this.context = paramContext;
    }

    /** @see BaseAdapter#getCount */
    @Override
    public final int getCount()
    {
        return this.items.size();
    }

    /** @see BaseAdapter#getItem */
    @Override
    public final Object getItem(int paramInt)
    {
        // Throws IndexOutOfBoundsException for any position outside 0 to getCount() - 1.
        return this.items.get(paramInt);
    }

    /** @see BaseAdapter#getItemId */
    @Override
    public final long getItemId(int paramInt)
    {
        // Ids follow the position, not the item, so the same id can name a different app after
        // setItems.
        return paramInt;
    }

    /** @see BaseAdapter#getView */
    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      ListItemView itemView;
      // Only a ListItemView is reused; any other recycled view is dropped and a fresh row is
      // built.
      if ((paramView != null) && (paramView instanceof ListItemView))
          itemView = (ListItemView)paramView;
      else
          itemView = new ListItemView(this.context);
      
      AppItem localAppItem = (AppItem)getItem(paramInt);
      Preconditions.assertThat(localAppItem != null, "");
      itemView.setIsShowButton(true, AppContext.getResources().getString(R.string.details));
      int i;
      // Title color follows isChecked: the primary text color when checked, the secondary one
      // otherwise.
      if (localAppItem.isChecked())
          i = R.color.primary_textcolor;
      else
          i = R.color.secondary_textcolor;
      itemView.setTitleColor(itemView.getResources().getColor(i));
      itemView.setIconDrawable(localAppItem.getIcon());
      itemView.setTitle(localAppItem.getPackageName());
      itemView.setSubTitle(SizeFormatter.formatSize(localAppItem.getSize(), true));
      // The checkbox shows isPinned but ignores taps, so a row's checked state changes only
      // through the AppItem.
      itemView.setCheckBoxClickable(false);
      itemView.setChecked(localAppItem.isPinned());
      itemView.setDividerEnable(true);
      
      return itemView;
    }
    
    /** Set the items to the adapter. */
    public final void setItems(List<AppItem> list)
    {
        // A null list becomes an empty one so getCount never dereferences null. Any other list is
        // kept by reference, so later changes to it show on the next redraw.
        if (list == null)
            list = new ArrayList<AppItem>();
        this.items = list;
        notifyDataSetChanged();
    }

}
