/*
 * List view that shows the entries of an EntryModel registered weakly in InstanceCache. refresh
 * rebuilds the model and tells the adapter to redraw.
 */
package com.ucweb.master.main.page.entry;

import android.content.Context;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.ui.view.UcListView;

import mobi.uclean.R;

public class MainEntryView extends UcListView
{
    private final EntryModel model = ((EntryModel) InstanceCache.registerWeak(new EntryModel()));
    private EntryAdapter adapter;
    static int itemHeight;
  
  public MainEntryView(Context context)
  {
    super(context);
    setDividerHeight(0);
    setDivider(null);
    setFocusableInTouchMode(true);
    // The height is stored in a static field before the adapter exists, so every EntryAdapter row
    // uses the value from the most recently built view.
    itemHeight = ((int)getResources().getDimension(R.dimen.main_function_listitem_height));
    
    adapter = new EntryAdapter(context);
    adapter.setItems(model.getEntries());
    setAdapter(adapter);
  }
  
  public final void refresh()
  {
    model.reload();
    adapter.setItems(model.getEntries());
    adapter.notifyDataSetChanged();
  }
}
