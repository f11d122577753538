/*
 * Completes one package group built by StandardCleaner's clean listener. In the background it
 * sizes and titles each child file, totals the group, sorts the children, and picks a target
 * group: depthGroup when an installed application matches, residualGroup otherwise. The progress
 * callback adds the group size to the cleaner's total and reports the path. onPostExecute attaches
 * the group, removes this task from cleanTasks and re-enters runState at step 7, which finishes
 * only after scanning has stopped and no tasks are left.
 */
package com.ucweb.master.fileclean.standard;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.utils.AppInfoHelper;
import com.ucweb.master.fileclean.utils.FileItemComparator;

import mobi.uclean.R;

final class CleanItemTask extends SimpleTask {
  private final CleanItem item;
  private Resources resources;
  final StandardCleaner owner;
  private CleanItem targetGroup;
  
  @Override
  protected final Object compute(Object param) {
    if (!isCancelRequested()) {
      for (int i = 0; i < item.getChildCount(); i++) {
        CleanItem child = (CleanItem)item.getChildAt(i);
        // A tag of -1 means no rule tag, so the child keeps its title; otherwise the title comes
        // from the loaded TagRuleData.
        long tag = child.getExtra(6, -1L);
        if (tag != -1L) {
          child.putExtra(1, owner.settings.getTagName(tag));
        }
        String path = child.getExtra(4, "");
        StringUtils.isBlank(path);
        long size = FileUtils.getTotalSize(path);
        child.putExtra(3, size);
        // The group size accumulates on top of whatever extra 3 already holds, so children of 10
        // and 30 bytes on a fresh group give 40.
        item.putExtra(3, item.getExtra(3, 0L)+size);
      }
      if (item.getExtra(3, 0l) > 0) {
        item.sortChildren(new FileItemComparator());
      }
      String charSeq = item.getExtra(0, "");
      StringUtils.isBlank(charSeq);
      // The lookup uses the group's path together with its shared paths (extra 7), which the clean
      // listener stores when it creates the group.
      ApplicationInfo appInfo = AppInfoHelper.findApplicationInfo(charSeq, item.<java.util.Collection<String>>getExtra(7, null));
      if (appInfo != null) {
        item.putExtra(1, AppInfoHelper.getAppLabel(appInfo));
        item.putExtra(2, AppInfoHelper.getAppIcon(appInfo));
        targetGroup = owner.depthGroup;
      } else {
        item.putExtra(1, resources.getString(R.string.residual_cache_item_title_suffix, charSeq));
        targetGroup = owner.residualGroup;
      }
      publishProgress(charSeq);
      return 0;
    } else {
      // When cancelled, 2 is returned. onPostExecute then attaches nothing, and step 8 clears the
      // whole tree.
      return 2;
    }
  }
  
  @Override
  protected final void onPostExecute(Object param) {
    // targetGroup is set only when compute ran to the end, so a cancelled task leaves the group
    // unattached.
    if ((Integer)param == 0 && targetGroup != null) {
      targetGroup.addChild(item);
      targetGroup.putExtra(3, targetGroup.getExtra(3, 0L)+item.getExtra(3, 0L));
    }
    owner.cleanTasks.remove(this);
    owner.step = 7;
    owner.runState((Integer)param);
  }
  
  @Override
  protected final void onProgressUpdate(Object param) {
    String progress = (String)param;
    owner.totalSize += item.getExtra(3, 0L);
    owner.currentPath = progress;
    owner.notifyEvent(2);
  }
  
  public CleanItemTask(StandardCleaner owner, CleanItem item) {
    super();
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  protected final void onPreExecute() {
    // Resources are fetched before compute runs, because compute needs them for the residual
    // title.
    resources = AppContext.getResources();
  }
}
