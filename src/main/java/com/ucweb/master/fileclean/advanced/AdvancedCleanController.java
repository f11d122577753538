/*
 * Drives an advanced storage scan and a later clean through the step loop in runStateMachine,
 * which the public start and cancel methods and every asynchronous callback re-enter after setting
 * step. Scan results arrive through ScanMessageListener, which builds groups in resultItems and
 * hands each group to an AdvancedItemLoader tracked in runningTasks. The scan finishes only once
 * scanning is false and runningTasks is empty. Finished groups hang under the root CleanItem, and
 * SelectionListener keeps selectedItems and selectedSize in step with check marks. The clean
 * deletes pendingItems one at a time, and each deletion callback re-enters the loop.
 */
package com.ucweb.master.fileclean.advanced;

import android.content.res.Resources;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.collect.event.Listener;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.data.model.TreeChild;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.base.mount.StatusListener;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.model.TagRuleData;
import com.ucweb.master.fileclean.model.scan.ScanClient;
import com.ucweb.master.fileclean.utils.ElapsedTimer;
import com.ucweb.master.fileclean.utils.FileItemComparator;
import com.ucweb.master.storage.FolderDao;
import com.ucweb.master.utils.MemoryUtils;
import com.ucweb.ui.gate.DataGate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.uclean.R;

/**
 * Runs a scan and a clean as numbered steps held in the field step. Each callback sets the next step and
 * calls runStateMachine again. Steps 1-5 scan, step 6 cancels a scan, and steps 7-11 delete the
 * pending items.
 */
public final class AdvancedCleanController extends DataGate {
   /**
    * Created lazily by getRootItem with the child-change listener attached. Finished groups are
    * added under it, and deleted files are pruned from it.
    */
   private CleanItem rootItem;
   /**
    * Rebuilt in step 1. Loaders add type 0 groups with known app info and type 2 groups here, and
    * step 5 attaches it to the root only if it got children.
    */
   CleanItem depthHeadItem;
   /**
    * Rebuilt in step 1. Loaders add type 0 groups whose package has no app info here, and step 5
    * attaches it the same way as depthHeadItem.
    */
   CleanItem depthFileItem;
   /**
    * Fetched in step 2 and waited on until loaded; loaders read tag names from it.
    */
   TagRuleData scanner;
   /**
    * Last non-blank path or package name passed to addScannedSize.
    */
   public String currentPath;
   public long cleanedSize;
   /**
    * Grows with every addScannedSize call during a scan and shrinks by each item's recorded size
    * as that item is deleted.
    */
   public long totalSize;
   /**
    * Sum of the sizes of checked items, kept by SelectionListener and reduced when a checked item
    * is deleted.
    */
   public long selectedSize;
   /**
    * Checked items in the order they were checked; step 7 moves them into pendingItems.
    */
   final ArrayList<CleanItem> selectedItems = new ArrayList();
   /**
    * Groups built from scan messages that no loader has taken yet, matched by rule id or package
    * name.
    */
   ArrayList<CleanItem> resultItems = new ArrayList();
   /**
    * Loaders started by runTask and not yet finished; step 4 waits until this list is empty.
    */
   final ArrayList<AdvancedItemLoader> runningTasks = new ArrayList();
   /**
    * Deletion queue, consumed from its head by step 9. If it is non-empty at step 7, it is kept
    * and the selection is left alone.
    */
   final ArrayList<CleanItem> pendingItems = new ArrayList();
   private final ElapsedTimer stopwatch = new ElapsedTimer();
   boolean scanning;
   /**
    * Request id of the running scan, or -1 when none runs. ScanMessageListener drops messages for
    * any other id, and step 6 sends a stop only while it is set.
    */
   int currentTaskId = -1;
   /**
    * Stays -1 until RootShell.testRoot reports a mode in step 8, and is then reused by later
    * cleans. Mode 1 makes deletions recursive.
    */
   int cleanMode = -1;
   /**
    * Folder names loaded from FolderDao in step 1; isExcluded matches scan paths against them.
    */
   private List<String> excludeKeywords;
   private boolean cleaning;
   /**
    * Records whether step 7 had to fill the queue from the selection; it decides between event 8
    * and event 6 in step 11.
    */
   private boolean wasEmptyAtStart;
   /**
    * Read only in step 10, so a stop takes effect after the deletion in progress reports back.
    */
   private boolean stopRequested;
   /**
    * Next step for runStateMachine to run; 0 means none is pending.
    */
   int step;

   public AdvancedCleanController() {
      this.setDependencies(new Class[]{TagRuleData.class});
   }

   /**
    * Creates the root once, with type -1, and pushes itemListener onto it so that its change codes
    * reach ChildChangeListener.
    */
   public final CleanItem getRootItem() {
      if(this.rootItem == null) {
         this.rootItem = new CleanItem(-1);
         this.rootItem.getVisibleWeight().push(this.itemListener);
      }
      return this.rootItem;
   }

   /**
    * Attached by ScanMessageListener to every scanned file item, to track check changes.
    */
   final Listener<CleanItem, Object> selectionListener = new SelectionListener(this);

   private final TreeChild<CleanItem> itemListener = new ChildChangeListener(this);

   /**
    * Step 1 falls straight through to steps 2 and 3 in the same call, unless tag rules still need
    * loading.
    */
   public final void startScan() {
      step = 1;
      runStateMachine(0);
   }

   /**
    * With a scan request outstanding, the wrap-up waits for that scan's end message.
    */
   public final void cancelScan() {
      step = 6;
      runStateMachine(0);
   }

   /**
    * Steps 7 and 8 run at once; the first deletion reports back later through its callback.
    */
   public final void startClean() {
      step = 7;
      runStateMachine(0);
   }

   public final void stopClean() {
      this.stopRequested = true;
   }

   /**
    * Notified by TagRuleData once its rules are ready; it moves a waiting scan on to step 3.
    */
   private final Subscriber scanListener = new ScanCompleteListener(this);


   /**
    * Clears the scan process state, drops untaken groups, cancels running loaders and empties the
    * tree.
    */
   public final void reset() {
      ((ScanClient)InstanceCache.getInstance(ScanClient.class)).ensureProcess().clear();

      this.resultItems.clear();
      for(AdvancedItemLoader aL : this.runningTasks){
         aL.cancel();
      }

      this.getRootItem().clearChildren();
   }


   /**
    * Receives scan results and the end-of-scan message from the ScanClient process; it is
    * registered in step 3.
    */
   private final EventListener cleanListener = new ScanMessageListener(this);


   // Fires an event without data for the listeners of this package.
   final void dispatchEvent(int event) {
      this.dispatch(event, null);
   }


   /**
    * Called for each scan message and each finished loader. Every call fires event 2, even with
    * size 0, so listeners also get the newest path.
    */
   final void addScannedSize(long size, String path) {
      this.totalSize += size;
      if(!StringUtils.isBlank(path)) {
         this.currentPath = path;
      }

      this.dispatch(2, null);
   }


   /**
    * Matches by substring, so the keyword "Download" excludes both "/sdcard/Download/a" and
    * "/sdcard/MyDownloads". A null or empty keyword list excludes nothing.
    */
   final boolean isExcluded(String path) {
      if(this.excludeKeywords != null && !this.excludeKeywords.isEmpty()) {
         Iterator exclude = this.excludeKeywords.iterator();

         do {
            if(!exclude.hasNext()) {
               return false;
            }
         } while(!path.contains((CharSequence)exclude.next()));

         return true;
      } else {
         return false;
      }
   }


   /**
    * The loader is registered before it starts, so step 4 can't find runningTasks empty while the
    * loader works.
    */
   void runTask(CleanItem item) {
      final AdvancedItemLoader task = new AdvancedItemLoader(this, item);
      this.runningTasks.add(task);
      task.execute();
   }

   // Advances the scan/clean steps until one has to wait for a callback (result 1) or no step is left.
   int runStateMachine(int result) {
      while(true) {

         // Every step starts with the field step at 0, and a step that sets it runs next in the same
         // loop. result keeps its last value, so the value a loader passes in reaches step 5
         // through step 4.
         int current = step;
         step = 0;
         switch(current) {
         // Resets the per-scan sizes and lists and builds fresh depth groups, then continues to
         // step 2 in the same call.
         case 1:
            this.scanning = true;
            this.totalSize = 0L;
            this.selectedSize = 0L;

            Resources resources = AppContext.getResources();
            this.depthHeadItem = new CleanItem(1);
            this.depthHeadItem.putExtra(1, resources.getString(R.string.depth_head_title));
            this.depthFileItem = new CleanItem(1);
            this.depthFileItem.putExtra(1, resources.getString(R.string.depth_file_title));
            this.excludeKeywords = FolderDao.getInstance().getAllFolders();
            this.resultItems.clear();
            this.selectedItems.clear();
            // Makes sure the root exists, with its listener, before any group is added.
            this.getRootItem();
            this.dispatch(1, null);
            this.stopwatch.start("AdvancedClean.ScanTime");
            this.step = 2;
            result = 0;
            break;
         case 2:
            if(this.scanner == null) {
               this.scanner = InstanceCache.getInstance(TagRuleData.class);
            }

            // If tag rules are still loading, scanListener resumes the scan at step 3 later;
            // otherwise the loop continues directly.
            if(!((TagRuleData)this.scanner).isLoaded()) {
               ((TagRuleData)this.scanner).getReadyObservers().addSubscriber(this.scanListener);
               result = 1;
               break;
            }

            this.step = 3;
            result = 0;
            break;
         case 3:
            int previousTaskId = this.currentTaskId;
            // Each scan gets a new id from the shared counter, so late messages from an earlier
            // scan fail the id check in ScanMessageListener.
            this.currentTaskId = ScanClient.requestIds.getAndIncrement();
            ScanClient sClient = (ScanClient)InstanceCache.getInstance(ScanClient.class);
            ((ScanClient)sClient).ensureProcess().addListener(this.cleanListener);
            sClient.startScan(this.currentTaskId);
            result = 1;
            break;
         case 4:
            // Re-entered by each finishing loader and by the end message. Only the last of them,
            // with scanning false and no loader left, moves on to step 5.
            if(!this.scanning && this.runningTasks.isEmpty()) {
               this.step = 5;
               break;
            }

            result = 1;
            break;
         case 5:
            // Attaches the depth groups that have children, plus a save-space group that always
            // holds one empty-folder item of type 4.
            if(depthHeadItem != null && depthHeadItem.getChildCount() > 0) {
               depthHeadItem.sortChildren(new FileItemComparator());
               this.getRootItem().addChild(depthHeadItem);
            }

            if(this.depthFileItem != null && this.depthFileItem.getChildCount() > 0) {
                this.depthFileItem.sortChildren(new FileItemComparator());
                this.getRootItem().addChild(depthFileItem);
            }

            CleanItem saveSpaceGroup = new CleanItem(1);
            saveSpaceGroup.putExtra(1, AppContext.getResources().getString(R.string.save_space));
            saveSpaceGroup.putExtra(10, false);
            CleanItem emptyFolder = new CleanItem(4);
            saveSpaceGroup.addChild(emptyFolder);
            this.getRootItem().addChild(saveSpaceGroup);

            // result is the last loader's code: 0 sorts the root's children, and 2 (that loader
            // saw a cancel) drops the whole tree.
            switch(result) {
            case 0:
               this.getRootItem().sortChildren(new FileItemComparator());
               break;
            case 2:
               this.getRootItem().clearChildren();
               break;
            default:
               break;
            }

            ((ScanClient)InstanceCache.getInstance(ScanClient.class)).ensureProcess().clear();

            this.stopwatch.stop("AdvancedClean.ScanTime");
            this.dispatch(3, null);
            break;
         case 6:
            // Clearing scanning first makes ScanCompleteListener ignore a late tag-rule notice.
            this.scanning = false;
            // With a request outstanding, it stops the scan and waits, and the end message then
            // runs step 4. Without one, it goes to step 4 at once.
            if(this.currentTaskId != -1) {
               InstanceCache.getInstance(ScanClient.class).stopScan(this.currentTaskId);
               result = 1;
               break;
            }

            this.step = 4;
            result = 0;
            break;
         case 7:
            // A queue left over from an earlier clean is worked off first and the selection is
            // kept; otherwise the selection becomes the queue.
            this.wasEmptyAtStart = this.pendingItems.isEmpty();
            if(this.wasEmptyAtStart) {
               this.pendingItems.addAll(this.selectedItems);
               this.selectedItems.clear();
            }

            this.cleanedSize = 0L;
            this.stopRequested = false;
            this.cleaning = true;
            this.stopwatch.start("AdvancedClean.CleanTime");
            this.step = 8;
            result = 0;
            break;
         case 8:
            // Root is tested once. The callback stores the mode and re-enters step 8, which then
            // continues to step 9.
            if(this.cleanMode != -1) {
               this.step = 9;
               result = 0;
               break;
            }

            RootShell.testRoot(new StatusListener() {
               @Override
               public final void onStatus(int mode) {
            	   cleanMode = mode;
            	   step = 8;
                  runStateMachine(0);
               }
            });
            result = 1;
            break;
         case 9:
            // Takes the head of pendingItems; with nothing pending the clean ends at step 11.
            if(pendingItems.isEmpty()) {
               this.step = 11;
               result = 0;
               break;
            }
            CleanItem cItem = pendingItems.get(0);
            switch(cItem.type) {
            case 2:
               // A group is replaced by its children; the first child is deleted right away.
               CleanItem groupItem = cItem;
               int childCount = cItem.getChildCount();

               for(int index = 0; index < childCount; ++index) {
                  pendingItems.add((CleanItem)groupItem.getChild(index));
               }

               pendingItems.remove(groupItem);
               cItem = (CleanItem)groupItem.getChild(0);
               break;
            default:
               break;
            }

            String path = cItem.getExtra(4, "");
            StringUtils.isBlank(path);
            // Mode 1 passes true for both recursive flags of confirmAndDelete.
            boolean recursive = cleanMode == 1;
            final CleanItem target = cItem;

            // Waits for the delete callback, which updates the sizes, removes the item from the
            // queue and tree, fires event 7 and re-enters at step 10.
            FileUtils.confirmAndDelete(path, recursive, recursive, new Runnable() {
                @Override
                public final void run() {

                   // Uses the size recorded during the scan, not a fresh measurement; an item
                   // without one counts as 0.
                   long size = target.getExtra(3, Long.valueOf(0L)).longValue();
                   totalSize -= size;
                   if (target.getChecked()) {
                      selectedSize -= size;
                   }

                   cleanedSize += size;
                   MemoryUtils.addCleanedSize(size);
                   pendingItems.remove(target);
                   CleanItem parent = (CleanItem) target.getParent();
                   if (parent != null) {
                	  parent.removeChild((CleanItem) target);

                      // Remove parents left without children, up to the root.
                      do {
                         // For root > group > file, removing the file empties the group, whose
                         // parent is the root. The group is removed, and the loop ends because
                         // parent is now the root, so the root is never removed.
                         CleanItem child = parent;
                         parent = (CleanItem) child.getParent();
                         if (parent == null || child.getChildCount() != 0) {
                            break;
                         }

                         parent.removeChild((CleanItem) child);
                      } while (parent != getRootItem());
                   }

                   dispatch(7, null);
                   step = 10;
                   runStateMachine(0);
                }
             });

            result = 1;
            break;
         case 10:
            // Runs after every deletion. A stop request or an empty queue ends the clean;
            // otherwise step 9 takes the next item.
            this.step = 9;
            if(this.pendingItems.isEmpty() || this.stopRequested) {
               this.pendingItems.clear();
               this.step = 11;
            }
            break;
         case 11:
            // Event 8 follows a clean of the selection, and event 6 a clean that worked off an
            // earlier queue.
            this.dispatch(this.wasEmptyAtStart?8:6, null);
            this.cleaning = false;
            this.stopwatch.stop("AdvancedClean.CleanTime");
            break;
         default:
            Preconditions.assertThat(false, "");
         }

         // Leaves the loop when a step waits on a callback or no next step was set.
         if(result == 1) {
            break;
         }

         if(step == 0) {
            break;
         }
      }

      return result;
   }
}
