/*
 * Cleans, off the main thread, the selected items that have no file path as a single batch, then
 * returns the outcome to StandardCleaner's state machine. When the system group is unchecked, the
 * items' extra-0 strings are joined and passed to AppCleaner.cleanAppCache, whose Boolean reply
 * becomes 0 or -1. Otherwise storage is freed and 0 is reported.
 */
package com.ucweb.master.fileclean.standard;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;
import com.ucweb.master.appcontrol.AppCleaner;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.utils.StorageUtils;

import java.util.ArrayList;

final class CleanBatchTask extends AsyncTask2 {
  private final ArrayList<CleanItem> items;
  final StandardCleaner owner;
  
  @Override
  protected final void doInBackground(Object param) {
    if (!owner.systemGroup.isChecked()) {
      StringBuilder builder = new StringBuilder();
      // The strings are joined last item first, and item 0 is appended at the end without a
      // trailing comma, so items a, b, c give "c,b,a". At least one item is required, which step
      // 11 ensures.
      int pos = items.size() - 1;
      while (pos > 0) {
        builder.append((String) items.get(pos).getExtra(0, ""));
        builder.append(',');
        pos--;
      }
      AppCleaner.cleanAppCache(builder.append((String) items.get(0).getExtra(0, "")).toString(), new Consumer() {
        @Override
        public final void accept(Object result) {
          Boolean cleaned = (Boolean) result;
          finish(cleaned.booleanValue()?0:-1);
        }
      });
      
    } else {
      StorageUtils.freeStorage();
      finish(0);
    }
  }
  
  @Override
  protected final void onPostExecute(Object param) {
    // On success each item leaves the tree and event 4 fires once per item. Step 12 then deletes
    // the path items, unless cancel() was called, in which case step 14 ends the clean.
    if ((Integer)param == 0) {
      for (CleanItem item : items) {
        owner.removeCleanedItem(item);
        owner.notifyEvent(4);
      }
      owner.step = owner.cancelled?14:12;
    } else {
      owner.step = 14;
    }
    owner.runState((Integer)param);
  }
  
  public CleanBatchTask(StandardCleaner owner, ArrayList<CleanItem> items) {
    super();
    this.owner = owner;
    this.items = items;
  }
}
