/*
 * List adapter that shows EntryItem rows in MainListItemView cells. setItems stores the list
 * reference as given, so a caller that replaces it must call notifyDataSetChanged. A null list
 * gives a count of zero.
 */
package com.ucweb.master.main.page.entry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ucweb.master.ui.view.MainListItemView;

import java.util.List;

final class EntryAdapter extends BaseAdapter
{
  private List<EntryItem> items;
  private Context context;
  public EntryAdapter(Context context)
  {
    this.context = context;
  }

  public final void setItems(List<EntryItem> items)
  {
    this.items = items;
  }

  public final int getCount()
  {
    return this.items == null ? 0 : this.items.size();
  }

  public final Object getItem(int position)
  {
    return this.items == null ? null : this.items.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // Recycled views are cast without a check; this works because this adapter creates no other
    // view type.
    MainListItemView itemView = (MainListItemView)convertView;

    if (itemView == null) {
      itemView = new MainListItemView(context);
      // The row height comes from the static MainEntryView.itemHeight, which MainEntryView sets
      // before it creates the adapter.
      itemView.setLayoutParams(new AbsListView.LayoutParams(-1, MainEntryView.itemHeight));
    }

    itemView.setData(this.items.get(position));
    // The divider is hidden only on the last row; with four items, rows 0 to 2 get a divider.
    itemView.setDividerEnable(position != this.items.size() - 1);
    return itemView;
  }
}
