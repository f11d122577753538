package com.ucweb.master.boostbox;

import android.view.View;
import android.widget.AdapterView;

import com.ucweb.master.boostbox.data.ShortcutStore;

/**
 * Row click handler: flips the row's checked state and, in mode 2, the stored category too.
 */
final class BoostBoxAddPage$1 implements AdapterView.OnItemClickListener {
  final BoostBoxAddPage page;

  BoostBoxAddPage$1(BoostBoxAddPage page) {
    this.page = page;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
    // The row's item comes from its view tag; a row without one is ignored.
    BoostBoxAddItem item = (BoostBoxAddItem)view.getTag();
    if(null != item) {
      // Outside mode 2 only the flag flips; saving happens later.
      if(item.added) {
        item.added = false;
        // in mode 2 the box is changed immediately.
        if(page.mode == 2)
          ShortcutStore.getInstance().removeApp(page.categoryId, item.packageName);
      } else {
        item.added = true;
        if(page.mode == 2)
          ShortcutStore.getInstance().addApp(page.categoryId, item.packageName);
      }
      ((BoostBoxAddItemView)view).setAddState(item.added);
    }
  }
}
