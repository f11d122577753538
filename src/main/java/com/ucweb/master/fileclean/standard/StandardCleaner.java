/*
 * Runs the standard cache scan and clean as a numbered state machine in runState, and exposes the
 * results as a CleanItem tree under getRootItem. A scan tests root once, runs AppSizeScanner for
 * system caches, waits for TagRuleData, then asks ScanClient for a standard scan. ScanClient's
 * replies are grouped by path and completed by CleanItemTask, and step 8 attaches the groups that
 * are non-empty. A clean handles path-less items in one CleanBatchTask, then deletes path items
 * one at a time. Async callbacks set step and re-enter runState, while item check changes flow
 * through itemCallback into selectedSize and selectedItems.
 */
package com.ucweb.master.fileclean.standard;

import android.content.res.Resources;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.collect.event.Listener;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.data.model.TreeChild;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.base.mount.StatusListener;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.model.RuleCache;
import com.ucweb.master.fileclean.model.TagRuleData;
import com.ucweb.master.fileclean.model.scan.ScanClient;
import com.ucweb.master.fileclean.model.size.AppSizeScanner;
import com.ucweb.master.fileclean.utils.ElapsedTimer;
import com.ucweb.master.fileclean.utils.FileItemComparator;
import com.ucweb.master.storage.CacheWhitelistDao;
import com.ucweb.master.utils.MemoryUtils;
import com.ucweb.ui.gate.DataGate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import mobi.uclean.R;

public final class StandardCleaner extends DataGate {
  public String currentPath;
  CleanItem depthGroup;
  /**
   * True from step 1 until a stop request or ScanClient's completion event. Step 7 and
   * settingsListener read it to decide whether the scan is still live.
   */
  boolean scanning;
  /**
   * The next state for runState to execute; 0 means nothing is pending and the loop exits.
   */
  int step;
  CleanItem systemGroup;
  CleanItem residualGroup;
  public long totalSize;
  public long selectedSize;
  public long cleanedSize;
  boolean cancelled;
  TagRuleData settings;
  ArrayList<CleanItem> groups;
  /**
   * Holds the state reported by RootShell.testRoot, or -1 before it reports. It is kept across
   * scans, so the test runs only once per cleaner.
   */
  int scanResult;
  /**
   * Id of the current ScanClient request, or -1 when none is active. cleanListener drops replies
   * carrying any other id.
   */
  int taskId;
  private CleanItem rootItem;
  private AppSizeScanner scanner;
  private boolean cleanRunning;
  /**
   * Checked items whose type is not 0, kept in step with selectedSize by itemCallback. Steps 11
   * and 12 drain this list while cleaning.
   */
  final ArrayList<CleanItem> selectedItems;
  /**
   * CleanItemTasks not yet finished. Each task removes itself on completion, and step 7 waits
   * until the list is empty.
   */
  final ArrayList<CleanItemTask> cleanTasks;
  private final ElapsedTimer timer;
  /**
   * A collapse or expand in the tree (101, 102) is forwarded to the gate's listeners as event 8.
   */
  private final TreeChild<CleanItem> itemListener = new TreeChild<CleanItem>() {
    @Override
    public final void onStep(int treeChange) {
      switch (treeChange) {
        case 101:
        case 102:
          dispatch(8, null);
          return;
      }
    }
  };
  /**
   * For event 0, group items of type 0 are ignored for accounting. Any other item adds or
   * subtracts its extra-3 size, so checking a 200-byte item raises selectedSize by 200 and
   * unchecking it lowers it again. Event 6 is dispatched in both cases.
   */
  final Listener<CleanItem, Object> itemCallback = new Listener<CleanItem, Object>() {
    @Override
    public final void onEvent(CleanItem cleanItem, int event, Object obj2) {
      switch (event) {
        case 0:
          switch (cleanItem.type) {
            case 0:
              break;
            default:
              final long itemSize = cleanItem.getExtra(3, 0L);
              if (!cleanItem.isChecked()) {
                selectedSize -= itemSize;
                selectedItems.remove(cleanItem);
              } else {
                selectedSize += itemSize;
                selectedItems.add(cleanItem);
              }
              break;
          }
          dispatch(6, null);
          break;
      }
    }
  };
  /**
   * Receives AppSizeScanner events: 1 is one system cache entry, 2 is completion carrying its
   * result at key 1, and 3 is a progress path.
   */
  private final EventListener scanListener = new EventListener() {
    @Override
    public final void onEvent(Object sender, int event, Object params) {
      final PooledMap params2 = (PooledMap)params;
      switch (event) {
        case 1:
          final CleanItem item = new CleanItem(3);
          final long size = params2.getOrDefault(3, Long.valueOf(0L)).longValue();
          item.putExtra(0, params2.get(0));
          item.putExtra(1, params2.get(1));
          item.putExtra(2, params2.get(2));
          item.putExtra(3, size);
          // Extra 10 records whether the root test succeeded, and it is fixed when the entry is
          // created.
          item.putExtra(10, isScanSucceeded());
          item.getObservers().addListener(itemCallback);
          systemGroup.addChild(item);
          systemGroup.putExtra(3, systemGroup.getExtra(3, Long.valueOf(0L)).longValue() + size);
          totalSize += size;
          break;
        case 2:
          step = 4;
          // A missing result counts as -1, which step 4 treats as failure and routes straight to
          // step 8.
          runState(params2.getOrDefault(1, Integer.valueOf(-1)).intValue());
          break;
        case 3:
          currentPath = (String)params2.get(1);
          dispatch(2, null);
          break;
        default:
          Preconditions.assertThat(false, "");
          break;
      }
    }
  };
  /**
   * Fires when TagRuleData finishes loading. If the scan was stopped while waiting, the request to
   * ScanClient is never made.
   */
  private final Subscriber settingsListener = new Subscriber() {
    @Override
    public final void run() {
      if (!scanning) {
        return;
      }
      step = 6;
      runState(0);
    }
  };
  private final EventListener cleanListener = new EventListener() {
    @Override
    public final void onEvent(Object sender, int event, Object params) {
      final PooledMap params2 = (PooledMap)params;
      // Replies to another request, such as the deep clean's, are ignored.
      if (params2.getOrDefault(12, Integer.valueOf(-1)).intValue() != taskId) {
        return;
      }
      switch (event) {
        case 1:
          // Only replies whose key 11 equals 0 are used. A path that matches the whitelist,
          // directly or through any of its shared paths, is skipped entirely.
          if (params2.getOrDefault(11, Integer.valueOf(-1)).intValue() == 0) {
            final String path = params2.getOrDefault(0, "");
            if (!StringUtils.isBlank(path)) {
              final Collection<String> sharedPaths = (Collection) params2.get(7);
              StringUtils.isBlank(path);
              ArrayList<String> paths = new ArrayList<>();
              paths.add(path);
              if (sharedPaths != null) {
                paths.addAll(sharedPaths);
              }

              boolean whitelisted = false;

              Iterator<String> iterator = paths.iterator();
              do {
                if (!iterator.hasNext()) {
                  whitelisted = false;
                  break;
                }
                String currentPath = iterator.next();
                if (CacheWhitelistDao.isWhitelisted(currentPath)) {
                  whitelisted = true;
                  break;
                }
              } while (true);

              if (whitelisted) {
              } else {
                CleanItem newItem = null;
                Iterator<CleanItem> iterator2 = groups.iterator();
                do {
                  if (!iterator2.hasNext()) {
                    newItem = null;
                    break; // out of the do-while loop
                  }
                  CleanItem currentItem = iterator2.next();
                  // Groups match their path case-insensitively, so replies for "A/x" and "a/X"
                  // share one group.
                  if ( currentItem.getExtra(0, "").equalsIgnoreCase(path) ) {
                    newItem = currentItem;
                    break; // out of the do-while loop
                  }
                } while (true);

                if (newItem == null) {
                  newItem = new CleanItem(0);
                  newItem.putExtra(0, path);
                  newItem.putExtra(7, sharedPaths);
                  groups.add(newItem);
                }

                // The reply is expected to carry a Long tag at key 6; every file in the reply gets
                // that same tag and the key-5 value.
                final long extra = (Long)params2.get(6);
                final Collection<String> files2 = (Collection)params2.getOrDefault(13, null);
                if (files2 != null) {
                  Iterator<String> iterator3 = files2.iterator();
                  do {
                    if (!iterator3.hasNext()) {
                      break;
                    }
                    String file = iterator3.next();
                    CleanItem newItem2 = new CleanItem(3);
                    newItem2.putExtra(5, params2.get(5));
                    newItem2.putExtra(4, file);
                    newItem2.putExtra(6, Long.valueOf(extra));
                    newItem2.getObservers().addListener(itemCallback);
                    newItem.addChild(newItem2);
                  } while (true);

                  // a finished group is handed to its own task once another package comes in
                  if (groups.get(0) != newItem) {
                    CleanItemTask cleanItemTask = new CleanItemTask(StandardCleaner.this, groups.get(0));
                    cleanTasks.add(cleanItemTask);
                    cleanItemTask.execute();
                    groups.remove(groups.get(0));
                  }

                }
              }
            }
          }
          break;
        case 2:
          // Completion of the ScanClient scan: each group still pending gets its own task, and
          // step 7 then waits for all tasks to finish.
          scanning = false;
          taskId = -1;
          final Iterator<CleanItem> pendingGroups = StandardCleaner.this.groups.iterator();
          while (pendingGroups.hasNext()) {
            CleanItemTask cleanItemTask = new CleanItemTask(StandardCleaner.this, pendingGroups.next());
            cleanTasks.add(cleanItemTask);
            cleanItemTask.execute();
          }
          groups.clear();
          step = 7;
          runState(0);
          break;
        default:
          Preconditions.assertThat(false, "");
          break;
      }
    }
  };

  public StandardCleaner() {
    groups = new ArrayList();
    scanResult = -1;
    selectedItems = new ArrayList();
    cleanTasks = new ArrayList();
    timer = new ElapsedTimer();
    taskId = -1;
    setDependencies(new Class[]{RuleCache.class, TagRuleData.class});
  }

  /**
   * Created on first use, so that step 8, removeCleanedItem and release all share one root.
   */
  public final CleanItem getRootItem() {
    if (rootItem == null) {
      rootItem = new CleanItem(-1);
      rootItem.getVisibleWeight().push(itemListener);
    }
    return rootItem;
  }

  public final void startScan() {
    step = 1;
    runState(0);
  }

  public final void stopScan() {
    step = 9;
    runState(0);
  }

  public final void startClean() {
    step = 10;
    runState(0);
  }

  public final void cancel() {
    cancelled = true;
  }

  void notifyEvent(int event) {
    dispatch(event, null);
  }

  // Removes a deleted item from the tree and prunes parents left without children.
  void removeCleanedItem(CleanItem item) {
    final long itemSize = item.getExtra(3, Long.valueOf(0L)).longValue();
    totalSize -= itemSize;
    if (item.isChecked()) {
      selectedSize -= itemSize;
    }
    cleanedSize += itemSize;
    MemoryUtils.addCleanedSize(itemSize);
    CleanItem parent = (CleanItem)item.getParent();
    if (parent != null) {
      parent.removeChild(item);
      // Climbs the tree while the current parent has just become empty, detaching it from its own
      // parent, and stops at the root, so the root itself is never removed. Example: deleting the
      // last file of a package empties the package, which is detached; if that empties depthGroup,
      // depthGroup is detached from the root and the climb stops.
      while (true) {
        final CleanItem grandParent = (CleanItem)parent.getParent();
        if (grandParent == null || parent.getChildCount() != 0) {
          return;
        }
        grandParent.removeChild(parent);
        if (grandParent == getRootItem()) {
          return;
        }
        parent = grandParent;
      }
    }
  }

  final boolean isScanSucceeded() {
    final int scanResult = this.scanResult;
    return this.scanResult == 1;
  }

  /**
   * Each pass takes step, clears it and runs that case, and a case may set the next step. The loop
   * ends when no step is set or a case returns 1, meaning it waits for a callback that later sets
   * step and calls runState again. result carries from one case into the next, so steps 4, 8 and
   * 13 act on the outcome of the stage before them.
   */
  int runState(int result) {
    do {
      final int requestState = step;
      this.step = 0;
      switch (requestState) {
        case 1:
          scanning = true;
          // A new scan resets totals, builds three fresh top-level groups and empties the root
          // before dispatching event 1.
          totalSize = 0L;
          selectedSize = 0L;
          final Resources resource = AppContext.getResources();


          depthGroup = new CleanItem(1);
          depthGroup.putExtra(1, resource.getString(R.string.depth_head_title));
          depthGroup.putExtra(10, true);

          systemGroup = new CleanItem(1);
          systemGroup.putExtra(1, resource.getString(R.string.system_cache_title));
          systemGroup.putExtra(10, true);

          residualGroup = new CleanItem(1);
          residualGroup.putExtra(1, resource.getString(R.string.residual_cache_group_title));
          residualGroup.putExtra(10, true);

          groups.clear();
          selectedItems.clear();
          getRootItem().clearChildren();
          dispatch(1, null);
          timer.start("StandardClean.ScanTime");
          this.step = 2;
          result = 0;
          break;
        case 2:
          if (scanResult != -1) {
            this.step = 3;
            result = 0;
          } else {
            // The callback stores the state and re-enters step 2, which then proceeds to step 3
            // with the stored value.
            RootShell.testRoot(new StatusListener() {
              @Override
              public final void onStatus(int state) {
                scanResult = state;
                step = 2;
                runState(0);
              }
            });
            result = 1;
          }
          break;
        case 3:
          scanner = new AppSizeScanner();
          scanner.initTaskState().addListener(scanListener);
          scanner.execute();
          // Waits for scanListener event 2, which sets step 4.
          result = 1;
          break;
        case 4:
          scanner = null;
          // If the scanner failed or the scan was stopped, the ScanClient stage is skipped.
          if (result != 0 || !scanning) {
            this.step = 8;
          } else {
            this.step = 5;
          }
          break;
        case 5:
          if (settings == null) {
            settings = InstanceCache.getInstance(TagRuleData.class);
          }
          // If the rules are not loaded yet, the cleaner waits for settingsListener, which
          // continues at step 6.
          if (!settings.isLoaded()) {
            settings.getLoadEvents().addListener(settingsListener);
            result = 1;
          } else {
            this.step = 6;
            result = 0;
          }
          break;
        case 6:
          // A fresh id is taken for each request, so late replies from an earlier request are
          // ignored by cleanListener.
          taskId = ScanClient.requestIds.getAndIncrement();
          final ScanClient instance = InstanceCache.getInstance(ScanClient.class);
          instance.ensureProcess().addListener(cleanListener);
          instance.startStandardScan(taskId);
          result = 1;
          break;
        case 7:
          // Re-entered by each finishing CleanItemTask and by ScanClient completion; it moves on
          // only once both conditions hold.
          if (!scanning && cleanTasks.isEmpty()) {
            this.step = 8;
            break;
          }
          result = 1;
          break;
        case 8:
          if (depthGroup != null && depthGroup.getChildCount() > 0) {
            depthGroup.sortChildren(new FileItemComparator());
            depthGroup.setExpanded(true);
            getRootItem().addChild(depthGroup);
          }
          if (systemGroup != null && systemGroup.getChildCount() > 0) {
            systemGroup.sortChildren(new FileItemComparator());
            systemGroup.setExpanded(true);
            getRootItem().addChild(systemGroup);
          }
          if (residualGroup != null && residualGroup.getChildCount() > 0) {
            residualGroup.sortChildren(new FileItemComparator());
            residualGroup.setExpanded(true);
            getRootItem().addChild(residualGroup);
          }
          // The "clean more" group with its single type-4 child is always appended, so even an
          // empty scan shows one group.
          final CleanItem cleanItem = new CleanItem(1);
          cleanItem.putExtra(1, AppContext.getResources().getString(R.string.clean_more));
          cleanItem.putExtra(10, false);
          cleanItem.addChild(new CleanItem(4));
          getRootItem().addChild(cleanItem);
          // A result of 0 sorts the root. A result of 2, which comes from a cancelled
          // CleanItemTask, clears the whole tree. Any other result, such as -1 from the scanner,
          // leaves the groups unsorted. Step 8 sets no next step, so the loop ends after it.
          switch (result) {
            case 0:
              getRootItem().sortChildren(new FileItemComparator());
              break;
            case 2:
              getRootItem().clearChildren();
              break;
          }
          // This is the same object that cleanListener was added to at step 6.
          InstanceCache.getInstance(ScanClient.class).ensureProcess().clear();
          timer.stop("StandardClean.ScanTime");
          dispatch(3, null);
          break;
        case 9:
          scanning = false;
          // Stopping cancels whichever async stage is active, and that stage's own callback then
          // continues the flow. When neither stage is active, the flow moves straight to step 7.
          if (scanner != null) {
            scanner.cancel();
            result = 1;
          } else if (taskId != -1) {
            InstanceCache.getInstance(ScanClient.class).cancelScan(taskId);
            result = 1;
          } else {
            this.step = 7;
            result = 0;
          }
          break;
        case 10:
          cancelled = false;
          cleanRunning = true;
          cleanedSize = 0L;
          timer.start("StandardClean.CleanTime");
          this.step = 11;
          result = 0;
          break;
        case 11:
          // items without a file path are cleaned together in one batch
          final ArrayList<CleanItem> list = new ArrayList<CleanItem>();
          // Iterates backwards so that removing an element by index does not skip the element
          // after it.
          for (int i = selectedItems.size() - 1; i >= 0; --i) {
            final CleanItem item = selectedItems.get(i);
            final String extra = item.getExtra(4, "");
            if (StringUtils.isBlank(extra)) {
              list.add(item);
              selectedItems.remove(i);
            }
          }
          if (list.isEmpty()) {
            this.step = 12;
            result = 0;
          } else {
            new CleanBatchTask(this, list).execute();
            result = 1;
          }
          break;
        case 12:
          if (selectedItems.isEmpty()) {
            this.step = 13;
            result = 0;
          } else {
            final CleanItem item = selectedItems.get(0);
            final String path = item.getExtra(4, "");
            StringUtils.isBlank(path);
            // Only the first selected path is deleted per pass. The callback removes it and
            // re-enters at step 13, which loops back here.
            FileUtils.confirmAndDelete(path, isScanSucceeded(), isScanSucceeded(), new Runnable() {
              @Override
              public final void run() {
                selectedItems.remove(item);
                removeCleanedItem(item);
                dispatch(4, null);
                step = 13;
                runState(0);
              }
            });
            result = 1;
          }
          break;
        case 13:
          // The path loop ends once the list is empty, a deletion fails, or cancel() has been
          // called.
          if (result != 0 || selectedItems.isEmpty() || !cleanRunning || cancelled) {
            this.step = 14;
          } else {
            this.step = 12;
          }
          break;
        case 14:
          cleanRunning = false;
          timer.stop("StandardClean.CleanTime");
          // Event 5 marks the end of a clean, whether it completed, failed or was cancelled.
          dispatch(5, null);
          break;
        default:
          Preconditions.assertThat(false, "");
          break;
      }
      if (result == 1) {
        break;
      }
    } while (this.step != 0);
    return result;
  }

  public final void release() {
    InstanceCache.getInstance(ScanClient.class).ensureProcess().clear();
    groups.clear();
    // Cancelling the tasks stops them from attaching groups; the tree is then emptied.
    final Iterator<CleanItemTask> iterator = cleanTasks.iterator();
    while (iterator.hasNext()) {
      iterator.next().cancel();
    }
    getRootItem().clearChildren();
  }
}
