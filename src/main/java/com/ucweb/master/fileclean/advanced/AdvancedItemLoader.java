/*
 * Fills in one scan group: it names each child, measures children whose size is still unknown,
 * picks the parent group the item belongs in and sorts its children. onPreExecute loads resources
 * for compute. compute reports the newly measured bytes through onProgressUpdate to
 * addScannedSize. onPostExecute attaches the item to the chosen group, adds the item's size to
 * that group and re-enters the controller at step 4 with the result code. The code is 0 when the
 * work completed and 2 when a cancel was seen, which makes step 5 discard the tree.
 */
package com.ucweb.master.fileclean.advanced;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.utils.AppInfoHelper;
import com.ucweb.master.fileclean.utils.FileItemComparator;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.utils.component.ApkInfo;
import com.ucweb.master.utils.component.ApkInfoParser;

import java.util.Collection;

import mobi.uclean.R;

final class AdvancedItemLoader extends SimpleTask
{
    /**
     * Parent chosen by compute and read by onPostExecute; while it is null, the item is not
     * attached.
     */
    private CleanItem group;
    private Resources resources;

    @Override
    protected final Object compute(Object obj)
    {
        // Cancellation is checked before any work and before each child; either check returns 2
        // without publishing progress.
        if(!isCancelRequested()) {
            // fileSize starts from the size ScanMessageListener already stored for regular files,
            // while l counts only the bytes measured here, so progress never counts those files
            // twice. For example, a group of size 100 with one unmeasured 50-byte child ends with
            // extra 3 = 150 and extra 8 = 50.
            long fileSize = item.getExtra(3, Long.valueOf(0L)).longValue();
            long l = 0L;
            for(int i = 0; i < item.getChildCount(); i++) {
            	if(isCancelRequested()){
            		return Integer.valueOf(2);
            	}
            	CleanItem ii = (CleanItem)item.getChild(i);
            	String s = ii.getExtra(4, "");
            	Preconditions.assertThat(!StringUtils.isBlank(s), "");
            	switch(item.type){
            	// Children of a package group take their tag name as title; the title is blank
            	// when the tag id is -1.
            	case 0:
            	{
            		long tagId = ii.getExtra(6, Long.valueOf(-1L)).longValue();
            		String tagName = "";
            		if(tagId != -1L)
            			tagName = owner.scanner.getTagName(tagId);
                    StringUtils.isBlank(tagName);
                    ii.putExtra(1, tagName);
                    break;
            	}
            	case 1:
            	{
                    String summary = null;
                    String title;
                    Drawable icon;
                    // APK files take their label, install status and icon from the parsed package;
                    // other files show their name, their path and a theme icon.
                    if (ApkInfoParser.isApkPath(s)) {
                       ApkInfo apkInfo = ApkInfoParser.parseApkPath(s);
                       title = StringUtils.isBlank(apkInfo.label) ? resources.getString(R.string.apk_not_full) : apkInfo.label;

                       // Statuses 1 and 4, and any value outside 1-4, pre-check the file; statuses
                       // 2 and 3 leave it unchecked.
                       switch(apkInfo.status) {
                       case 1:
                          summary = resources.getString(R.string.installed_apk, new Object[]{""});
                          ii.setChecked(true);
                          break;
                       case 2:
                          summary = resources.getString(R.string.not_installed_apk, new Object[]{""});
                          break;
                       case 3:
                          summary = resources.getString(R.string.latest_apk, new Object[]{""});
                          break;
                       case 4:
                          summary = resources.getString(R.string.old_apk, new Object[]{""});
                          ii.setChecked(true);
                          break;
                       default:
                          ii.setChecked(true);
                          break;
                       }

                       if (StringUtils.isBlank(summary)) {
                          summary = s;
                       }

                       icon = apkInfo.icon != null ? apkInfo.icon : resources.getDrawable(android.R.drawable.sym_def_app_icon);
                    } else {
                       title = FileUtils.getFileName(s);
                       icon = ThemeManager.getTheme().getDrawable(1386834374);
                       summary = s;
                    }

                    ii.putExtra(1, title);
                    ii.putExtra(9, summary);
                    ii.putExtra(2, icon);
            		break;
            	}
            	default:
            		break;
            	}
            	// Only children without a positive size are measured. The result is stored on the
            	// child and added to both totals.
            	if(ii.getExtra(3, Long.valueOf(0L)).longValue() <= 0L){
            		long fs = FileUtils.getTotalSize(s);
                    ii.putExtra(3, Long.valueOf(fs));
                    fileSize += fs;
                    l += fs;
            	}
            }
            item.putExtra(3, Long.valueOf(fileSize));
            item.putExtra(8, Long.valueOf(l));
            group = null;
            switch(item.type) {
            case 0:
            {
               // A package group becomes an app entry under depthHeadItem when app info is found
               // with the help of the list stored from the message. Otherwise it becomes a
               // residual entry, titled with the package name, under depthFileItem.
               Collection systemApps = (Collection)item.getExtra(7, (Object)null);
               String pkgName = item.getExtra(0, "unknown");
               ApplicationInfo applicationinfo = AppInfoHelper.findApplicationInfo(pkgName, systemApps);
               if(applicationinfo != null){
            	   item.putExtra(1, AppInfoHelper.getAppLabel(applicationinfo));
                   item.putExtra(2, AppInfoHelper.getAppIcon(applicationinfo));
                   group = owner.depthHeadItem;
                   break;
               }
               item.putExtra(1, resources.getString(R.string.residual_cache_item_title_suffix, new Object[] {
                           pkgName
                        }));
               group = owner.depthFileItem;
               break;
            }
            case 1:
            case 2:
            {
            	long tagId = item.getExtra(6, Long.valueOf(-1L)).longValue();
                String tagName = "";
                if(tagId != -1L)
                    tagName = owner.scanner.getTagName(tagId);
                boolean flag = StringUtils.isBlank(tagName);
                item.putExtra(1, tagName);
                boolean expanded = item.isExpanded();
                item.setExpanded(!expanded);
                // Type 1 groups go straight under the root, while type 2 groups go under
                // depthHeadItem, which step 5 attaches later.
                switch(item.type) {
                case 1:
                   group = owner.getRootItem();
                   break;
                case 2:
                   group = owner.depthHeadItem;
                   break;
                default:
                   Preconditions.assertThat(false, "");
                   break;
                }
                break;
            }
            default:
                Preconditions.assertThat(false, "");
                break;
            }

            item.sortChildren(new FileItemComparator());
            // Hands the item to onProgressUpdate so its newly measured bytes are counted.
            publishProgress(item);
            return Integer.valueOf(0);
        }
        return Integer.valueOf(2);
    }

    @Override
    protected final void onPostExecute(Object obj){
        // Runs for both result codes; only 0 attaches the item.
        int type = ((Integer)obj).intValue();
        if(type == 0){
            if(group != null){
                group.addChild(item);
                CleanItem cleanItem = group;
                long size = group.getExtra(3, Long.valueOf(0L)).longValue();
                long itemSize = item.getExtra(3, Long.valueOf(0L)).longValue();
                cleanItem.putExtra(3, Long.valueOf(size + itemSize));
            }
        }
        // The task leaves runningTasks before step 4 checks the list, so the last loader to finish
        // moves the scan to step 5 with its own result code.
        owner.runningTasks.remove(this);
        owner.step = 4;
        owner.runStateMachine(type);
    }

    @Override
    protected final void onProgressUpdate(Object obj){
        CleanItem progressItem = (CleanItem)obj;
        // Passes only the bytes measured by compute, plus the group's package name when it has
        // one.
        owner.addScannedSize(progressItem.getExtra(8, Long.valueOf(0L)).longValue(), progressItem.getExtra(0, ""));
    }

    final AdvancedCleanController owner;
    private final CleanItem item;

    public AdvancedItemLoader(AdvancedCleanController advancedcontroller, CleanItem cleanitem)
    {
        super();
        owner = advancedcontroller;
        item = cleanitem;
    }

    @Override
    protected final void onPreExecute(){
        // Resources are fetched here before compute reads them.
        resources = AppContext.getResources();
    }
}
