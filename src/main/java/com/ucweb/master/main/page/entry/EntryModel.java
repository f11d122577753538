/*
 * Holds four fixed main-screen entries. reload rebuilds the same list object in place, so anyone
 * holding the list from getEntries sees the new contents. Only the last entry's badge depends on
 * BoostBoxHelper.shouldShowNewFeature, which is read again on each build.
 */
package com.ucweb.master.main.page.entry;

import com.ucweb.master.boostbox.BoostBoxHelper;
import com.ucweb.ui.gate.DataGate;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

public final class EntryModel extends DataGate
{
  private List<EntryItem> entries = new ArrayList();

  public EntryModel()
  {
    buildEntries();
  }

  public final List<EntryItem> getEntries()
  {
    return entries;
  }

  public final void reload()
  {
    // Clearing first keeps the count at four; without it each reload would append another four
    // entries.
    entries.clear();
    buildEntries();
  }

  private void buildEntries()
  {
    EntryItem item = new EntryItem();
    item.titleRes = R.string.memory_boots;
    item.id = 1597408401;
    entries.add(item);
    
    item = new EntryItem();
    item.titleRes = R.string.clear_cache;
    item.id = 1388909583;
    entries.add(item);
    
    item = new EntryItem();
    item.titleRes = R.string.clear_depth;
    item.id = 1399057724;
    entries.add(item);
    
    item = new EntryItem();
    item.titleRes = R.string.app_manage;
    item.id = 1401593871;
    item.showBadge = BoostBoxHelper.shouldShowNewFeature();
    
    entries.add(item);
  }
}
