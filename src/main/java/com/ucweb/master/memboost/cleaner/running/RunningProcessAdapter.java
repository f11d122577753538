/*
 * Feeds a list view with RunningItemView rows built from the list passed to setItems. The list is
 * held by reference, so later changes to it show once notifyDataSetChanged is called again.
 */
package com.ucweb.master.memboost.cleaner.running;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;

import java.util.List;

final class RunningProcessAdapter extends BaseAdapter
{
    public RunningProcessAdapter(Context context)
    {
        this.context = context;
    }
    
    private Context context;
    private List<RunningProcess> items;
    
    public final void setItems(List<RunningProcess> list)
    {
        items = list;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is rebound; a new row is made only when there is nothing to reuse.
        RunningItemView view = (RunningItemView) convertView;
        if (convertView == null)
        {
            view = new RunningItemView(context);
        }
        view.bind(items.get(position));
        // Every row except the last shows a divider; for example, with 3 items, position 2 hides
        // it.
        view.setDividerVisible(position != items.size() - 1);
        return view;
    }
}
