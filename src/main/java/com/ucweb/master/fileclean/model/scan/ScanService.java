/*
 * Runs file-clean scans in the daemon and relays their results to the client as daemon events.
 * handleEvent turns commands into FullCleanTask or SimpleCleanTask entries in a queue where only
 * the head task is started. eventFired receives each task's item-found (1) and finished (2)
 * events, sends them on as events 2 and 3, and starts the next queued task once one finishes. A
 * task whose result code is 0 buffers its found items in pendingBundles instead of sending them,
 * and sends no finished event.
 */
package com.ucweb.master.fileclean.model.scan;

import android.os.Bundle;

import com.ucweb.base.app.App;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.Preconditions;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.daemon.DaemonWorker;
import com.ucweb.master.fileclean.model.clean.CleanModelBase;
import com.ucweb.master.fileclean.model.clean.FullCleanTask;
import com.ucweb.master.fileclean.model.clean.SimpleCleanTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ScanService extends DaemonWorker {
  static final String TAG = ScanService.class.getSimpleName();
  /**
   * Found-item bundles of a result-code-0 task, held until a full-scan request adopts that task or
   * the task finishes, which clears them.
   */
  final ArrayList<Bundle> pendingBundles = new ArrayList();
  /**
   * Queue of scans; only the task at index 0 is started, and a finishing task is removed so the
   * next one can start.
   */
  final ArrayList<CleanModelBase> tasks = new ArrayList();
  /**
   * Set when a running result-code-0 full scan is stopped for another request; once the queue
   * empties, a new result-code-0 full scan is started and this is cleared.
   */
  boolean scanRestart;

  /**
   * Forwards each event from a started task to eventFired, treating the data as a PooledMap.
   */
  private final EventListener listener = new EventListener() {
    @Override
    public final void onEvent(Object source, int event, Object data) {
      ScanService.this.eventFired(source, event, (PooledMap) data);
    }
  };

  /**
   * Registers the listener before calling start, then logs a start event named after the task's
   * class.
   */
  private void startTask(CleanModelBase task) {
    String logTag = TAG;
    (new Object[1])[0] = task.resultCode;
    task.getObservers().add(this.listener);
    task.start();

    task.markStart();
    String statEvent = null;
    if (task instanceof FullCleanTask) {
      statEvent = "AdvancedClean.Daemon.ScanStart";
    } else if (task instanceof SimpleCleanTask) {
      statEvent = "StandardClean.Daemon.ScanStart";
    }

    Log2.logEvent(statEvent);
  }

  /**
   * Events from a source that is not a CleanModelBase are ignored; outEvt stays -1 when nothing is
   * to be sent to the client.
   */
  final void eventFired(Object source, int event, PooledMap data) {
    CleanModelBase task = source instanceof CleanModelBase ? (CleanModelBase) source : null;
    if (task != null) {
      int outEvt = -1;
      Bundle extra = null;
      switch (event) {
        case 1:
          // Copy the found item into a bundle so it can be sent to the client
          extra = new Bundle();
          // Missing keys give -1 as the type, rule id and tag id; the keys match the ones
          // ScanClient reads back.
          extra.putInt("KEY_ITEM_TYPE", (Integer) data.getOrDefault(11, -1));
          extra.putLong("KEY_RULE_ID", (Long) data.getOrDefault(5, -1L));
          extra.putLong("KEY_TAG_ID", (Long) data.getOrDefault(6, -1L));

          String pkgName = (String) data.getOrDefault(0, "");
          if (!StringUtils.isBlank(pkgName)) {
            extra.putString("KEY_PKG", pkgName);
          }

          Collection<String> pkgAlises = (Collection<String>) data.getOrDefault(7, null);
          if (pkgAlises != null) {
            extra.putStringArray("KEY_PKG_ALIAS", (String[]) pkgAlises.toArray(new String[pkgAlises.size()]));
          }

          Collection<String> privatePath = (Collection<String>) data.getOrDefault(13, null);
          if (privatePath != null) {
            extra.putStringArray("KEY_RULE_PATH_LIST", (String[]) privatePath.toArray(new String[privatePath.size()]));
          }

          // A result-code-0 task buffers the bundle; any other sends it at once as event 2, tagged
          // with the task's result code.
          if (task.resultCode == 0) {
            this.pendingBundles.add(extra);
            outEvt = -1;
          } else {
            outEvt = 2;
          }
          break;
        case 2:
          String logTag = TAG;
          (new Object[1])[0] = task.resultCode;
          if (task.resultCode == 0) {
            outEvt = -1;
          } else {
            outEvt = 3;
          }

          // Finishing drops the buffered items and observers and removes the task from the queue,
          // so index 0 becomes the next waiting task.
          this.pendingBundles.clear();
          task.getObservers().clear();
          this.tasks.remove(task);
          long time = task.getElapsedTime();
          String timeEvent = null;
          String completeEvent = null;
          if (task instanceof FullCleanTask) {
            // A result-code-0 full scan logs its elapsed time under a separate event name.
            timeEvent = task.resultCode == 0 ? "AdvancedClean.Daemon.DaemonScanTime" : "AdvancedClean.Daemon.ScanTime";
            completeEvent = "AdvancedClean.Daemon.ScanComplete";
          } else if (task instanceof SimpleCleanTask) {
            timeEvent = "StandardClean.Daemon.ScanTime";
            completeEvent = "StandardClean.Daemon.ScanComplete";
          }

          Log2.logEventWithArgs(timeEvent, "ElapsedTime", Long.toString(time));
          Log2.logEvent(completeEvent);
          // Start the next queued task, such as a SimpleCleanTask that waited behind a stopped
          // full scan; only with an empty queue does a pending restart call handleEvent(0, 0),
          // which queues and starts a new result-code-0 FullCleanTask.
          if (!this.tasks.isEmpty()) {
            CleanModelBase nextTask = this.tasks.get(0);
            nextTask.isRunning();

            this.startTask(nextTask);
          } else if (this.scanRestart) {
            String restartTag = TAG;
            this.handleEvent(0, 0);
            this.scanRestart = false;
          }
      }

      if (outEvt != -1) {
        this.sendEvent(outEvt, task.resultCode, extra);
      }
    }
  }

  /**
   * Codes 0 and 4 request a full or standard scan for result code code; 1 and 5 stop the first
   * queued task with that result code.
   */
  @Override
  protected final void handleEvent(int evt, int code) {
    switch (evt) {
      case 0:
      case 4:
        // A result-code-0 request is dropped while any task is queued.
        if (code == 0 && !this.tasks.isEmpty()) {
          ;
        } else {
          CleanModelBase task = null;
          if (!this.tasks.isEmpty()) {
            String logTag = TAG;
            CleanModelBase current = this.tasks.get(0);
            // A result-code-0 full scan at the head is adopted by a full-scan request instead of a
            // new task being made. Example: handleEvent(0, 7) with such a scan running and three
            // buffered items sets its result code to 7 and replays the three bundles as event 2
            // with code 7.
            if (current instanceof FullCleanTask && current.resultCode == 0 && evt == 0) {
              String keepTag = TAG;
              (new Object[1])[0] = current.resultCode;
              task = current;
            } else if (current.isRunning()) {
              if (current instanceof FullCleanTask && current.resultCode == 0) {
                String switchTag = TAG;
                this.scanRestart = true;
                Log2.logEvent("AdvancedClean.Daemon.DaemonScanSwitch");
              }

              current.stop();
            } else {
              current.getObservers().clear();
              this.tasks.remove(current);
            }
          }

          if (task == null) {
            switch (evt) {
              case 0:
                task = new FullCleanTask();
                break;
              case 4:
                task = new SimpleCleanTask();
                break;
              default:
                Preconditions.assertThat(false, "");
            }

            this.tasks.add(task);
          }

          task.resultCode = code;
          // A new or idle task starts only if it is at the head; a task adopted while running
          // falls through to the replay below.
          if (!task.isRunning() || evt != 0) {
            if (this.tasks.get(0) != task) {
              break;
            }

            this.startTask(task);
            break;
          }

          // A running full scan is kept: replay the items it has already found
          String logTag = TAG;
          Iterator bundleIterator = this.pendingBundles.iterator();

          while (bundleIterator.hasNext()) {
            Bundle bundle = (Bundle) bundleIterator.next();
            this.sendEvent(2, task.resultCode, bundle);
          }

          this.pendingBundles.clear();
        }
        break;
      case 1:
      case 5:
        // Linear search for the first task whose result code equals code; when none matches,
        // nothing is stopped, and a stopped task stays queued here.
        Iterator taskIterator = this.tasks.iterator();

        CleanModelBase found;
        do {
          if (!taskIterator.hasNext()) {
            found = null;
            break;
          }

          found = (CleanModelBase) taskIterator.next();
        } while (found.resultCode != code);

        if (found != null) {
          found.stop();
        }
    }
  }

  /**
   * When App reports a version change, a result-code-0 full scan is queued and started on
   * construction.
   */
  public ScanService() {
    if (App.getVersionChange() != App.VERSION_CHANGE_AS_BEFORE) {
      String logTag = TAG;
      this.handleEvent(0, 0);
    }
  }
}
