/*
 * Scans running app processes and services in the background and fills the shared ProcessCleaner:
 * one ProcessRecord per package in appInfos, their summed size in totalSize, and the selectable
 * list in items. doInBackground starts a root check. On a rooted device it first fetches pinned
 * PIDs from AudioFlingerParser; both paths then collect processes, build the final list and call
 * finish. The state field gates each asynchronous callback, so a callback acts only in the state
 * set just before it started, and only once. While collecting, handleProcess publishes
 * CleanMessages that onProgressUpdate hands to cleaner.onScanMessage, and onPostExecute calls
 * cleaner.onScanComplete.
 */
package com.ucweb.master.memboost.cleaner.running;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.master.base.androidsettings.auto.AutoExecutorClient;
import com.ucweb.master.memboost.utils.cleaner.ProcessRecord;
import com.ucweb.master.memboost.utils.cleaner.running.ProcessComparator;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.master.utils.ProcessMemoryUtils;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.component.AudioFlingerParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

final class RunningProcessCleaner extends AsyncTask2 {
    /**
     * Packages found running in the foreground during the current pass; after a package is added,
     * every later process of that package is skipped.
     */
    HashSet<String> killedPackages;
    /**
     * Rebuilt at the start of each collection pass; packages in it are never recorded.
     */
    HashSet<String> whitelist;
    final ProcessCleaner cleaner;
    /**
     * Set only on the rooted path; records owning one of these PIDs are marked finished and so
     * start unselected.
     */
    List<Integer> pinnedPids;
    /**
     * The state moves START, CONFIRMED, LOADED, COMPLETE on the rooted path and START, CONFIRMED,
     * CLEANING otherwise.
     */
    private final int STATE_CLEANING;
    private final int STATE_COMPLETE;
    private final int STATE_CONFIRMED;
    private final int STATE_END;
    private final int STATE_LOADED;
    private final int STATE_START;
    int state;

    @Override
    protected final void onProgressUpdate(Object value) {
        // Every value published by this class is a CleanMessage, type 1 or type 2.
        CleanMessage cleanMessage = (CleanMessage) value;
        cleaner.onScanMessage(cleanMessage);
    }

    private RunningProcessCleaner(ProcessCleaner processCleaner) {
        this.killedPackages = new HashSet<>();
        this.whitelist = new HashSet<>();
        this.cleaner = processCleaner;
        this.STATE_START = 1;
        this.STATE_CONFIRMED = 2;
        this.STATE_LOADED = 3;
        this.STATE_CLEANING = 4;
        this.STATE_COMPLETE = 5;
        this.STATE_END = 6;
        this.state = this.STATE_START;
    }

    /**
     * The byte argument is ignored.
     */
    RunningProcessCleaner(ProcessCleaner processCleaner, byte paramByte)
    {
        this(processCleaner);
    }

    @Override
    protected final void doInBackground(Object value)
    {
        // Only the first call starts the root check; later calls find the state past START and
        // return. The callback does its work only in state CONFIRMED, which is set before the check
        // starts: the answer comes on another thread and may arrive at once.
        if (this.state == this.STATE_START) {
            this.state = this.STATE_CONFIRMED;
            RootChecker.checkRootAccess(new Consumer() {
                @Override
                public final void accept(Object obj) {
                    Boolean rooted = (Boolean) obj;
                    if (state == STATE_CONFIRMED) {
                        // Rooted: moving to LOADED before fetchPinnedPids arms that method's
                        // callback.
                        if (rooted.booleanValue()) {
                            state = STATE_LOADED;
                            fetchPinnedPids();
                        } else {
                            collectRunningProcesses();
                            // Processes without a known size are only listed when accessibility is enabled
                            boolean skipEmpty = true;
                            // Below API 16 skipEmpty stays true, so records with no measured size
                            // are left out.
                            if (SdkVersion.atLeast(16)) {
                                InstanceCache.getInstance(AutoExecutorClient.class);
                                skipEmpty = !AutoExecutorClient.isAccessibilityEnabled();
                            }
                            buildItems(skipEmpty);
                            finish(null);
                            // Leaving CONFIRMED means a repeated callback does nothing.
                            state = STATE_CLEANING;
                        }
                    }
                }
            });
        }
    }

    /**
     * The callback acts only while the state is LOADED, which the caller sets before calling.
     */
    private void fetchPinnedPids() {
        Consumer consumer = new Consumer() {
            @Override
            public final void accept(Object result) {
                List list = (List) result;
                if (state == STATE_LOADED) {
                    pinnedPids = list;
                    collectRunningProcesses();
                    // The rooted path never skips records; zero-size ones get a placeholder size
                    // in buildItems.
                    buildItems(false);
                    finish(null);
                    state = STATE_COMPLETE;
                }
            }
        };
        AudioFlingerParser audioFlingerParser = new AudioFlingerParser();
        // The list passed to the consumer becomes pinnedPids before processes are collected, so
        // pinned records can be marked as they are built.
        audioFlingerParser.fetchPids(consumer);
    }

    private void collectRunningProcesses() {
        // If cancellation was requested, nothing is collected and buildItems works on whatever
        // appInfos already holds.
        if (!isCancelRequested()) {
            killedPackages.clear();
            whitelist.clear();
            // Fixed exclusions: two fixed package names and this app's own package.
            whitelist.add("com.google.android.googlequicksearchbox");
            whitelist.add("com.miui.providers.weather");
            whitelist.add(AppContext.getAppContext().getPackageName());
            List homeNames = PackageUtils.getHomePackageNames();
            // Only the first home package is excluded; a null or empty list adds nothing.
            if (!(homeNames == null || homeNames.isEmpty())) {
                String str = (String) homeNames.get(0);
                if (!TextUtils.isEmpty(str)) {
                    whitelist.add(str);
                }
            }
            // Keep the package of the current input method
            String inputMethod = Settings.Secure.getString(AppContext.getContentResolver(), "default_input_method");
            String[] parts;
            String inputMethodPackage;
            // The setting has the form package/component, so "a.b/.Ime" yields "a.b". When the
            // setting is unset, the empty string is added instead.
            if (inputMethod != null && (parts = inputMethod.split("/")) != null && parts.length > 0 && parts[0] != null) {
                inputMethodPackage = parts[0];
            } else {
                inputMethodPackage = "";
            }
            whitelist.add(inputMethodPackage);
            ActivityManager activityManager = AppContext.getActivityManager();
            List runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                Iterator it = runningAppProcesses.iterator();
                while (it.hasNext()) {
                    RunningAppProcessInfo runningAppProcessInfo = (RunningAppProcessInfo) it.next();
                    // Only the first package in pkgList is charged for the process.
                    handleProcess(runningAppProcessInfo.pkgList[0], runningAppProcessInfo.processName, runningAppProcessInfo.pid);
                }
            }
            // A process seen as both an app process and a service host goes through handleProcess
            // twice; for a known package, ProcessRecord.addPid's result decides whether its memory
            // is counted again.
            List<RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null) {
                for (RunningServiceInfo runningServiceInfo : runningServices) {
                    handleProcess(runningServiceInfo.service.getPackageName(), runningServiceInfo.process, runningServiceInfo.pid);
                }
            }
        }
    }

    /**
     * Skips a package if it is in either whitelist, already seen in the foreground, or if the
     * process name passed in is "system". Foreground processes remove their package; background
     * ones add their PSS to the package record and to totalSize.
     */
    final void handleProcess(String packageName, String className, int pid) {
        if (!this.whitelist.contains(packageName) && !this.killedPackages.contains(packageName) && !"system".equals(className) && !this.cleaner.whiteList.contains(packageName)) {
            if (ProcessMemoryUtils.isForeground(pid)) {
                // Dropping the record and subtracting its memory keeps totalSize equal to the sum
                // over appInfos.
                ProcessRecord remove = this.cleaner.appInfos.remove(packageName);
                if (remove != null) {
                    ProcessCleaner processCleaner2 = cleaner;
                    processCleaner2.totalSize -= remove.getMemory();
                }
                killedPackages.add(packageName);
            } else {
                // PSS in bytes for the single process; memory from several processes of one
                // package accumulates in its ProcessRecord.
                long memory = ProcessMemoryUtils.getProcessPssBytes(pid);
                ProcessRecord appInfo = this.cleaner.appInfos.get(packageName);
                if (appInfo != null) {
                    if (appInfo.addPid(pid, memory)) {
                        cleaner.totalSize = memory + cleaner.totalSize;
                    }
                } else {
                    appInfo = new ProcessRecord(packageName, pid, memory);
                    cleaner.appInfos.put(packageName, appInfo);
                    cleaner.totalSize = memory + cleaner.totalSize;
                }
                // pinnedPids is null on the non-rooted path, so no record is marked there.
                if (this.pinnedPids != null && this.pinnedPids.contains(pid)) {
                    appInfo.markFinished();
                }
                // Each background process sends a type 1 message naming its package, even when the
                // list is not refreshed.
                CleanMessage message1 = new CleanMessage((byte) 0);
                message1.type = 1;
                message1.payload = packageName;
                publishProgress(message1);
                // Only refresh the whole list every third process or for the first one
                if (cleaner.appInfos.values().size() % 3 != 0) {
                    // With 1, 3 or 6 records the list is rebuilt; with 2, 4 or 5 the method
                    // returns here.
                    if (!(cleaner.appInfos.size() == 1)) {
                        return;
                    }
                }
                // 1 means records with no measured size are left out; only API 16+ with
                // accessibility enabled clears it.
                int skipEmpty = 1;
                if (SdkVersion.atLeast(16)) {
                    InstanceCache.getInstance(AutoExecutorClient.class);
                    if (AutoExecutorClient.isAccessibilityEnabled()) {
                        skipEmpty = 0;
                    }
                }
                List<RunningProcess> itemList = new ArrayList<>();
                // The preview list is rebuilt from all records each time, not just the new one.
                for (ProcessRecord mapValue : cleaner.appInfos.values()) {
                    if (skipEmpty == 0 || mapValue.getMemory() > 0) {
                        String packName = mapValue.getPackageName();
                        boolean ignore = false;
                        // An item counts as ignored, and starts unchecked, when it is on the ignore
                        // list, finished or skipped.
                        if (!cleaner.ignoreList.containsKey(packName) && !mapValue.isFinished() && !mapValue.isSkipped()) {
                            ignore = false;
                        }
                        else ignore = true;
                        RunningProcess itemView = new RunningProcess(mapValue);
                        itemView.setSelected(!ignore);
                        // Give processes with an unknown size a small placeholder size
                        if (mapValue.getMemory() <= 0) {
                            // Math.random is in [0, 1), so the placeholder is from 0 up to just
                            // under 10240.
                            mapValue.setMemory((long) (Math.random() * 10.0 * 1024.0));
                        }
                        itemList.add(itemView);
                    }
                    else continue;
                }
                Collections.sort(itemList, new ProcessComparator(true));
                CleanMessage cleanMessage2 = new CleanMessage((byte) 0);
                cleanMessage2.type = 2;
                cleanMessage2.payload = itemList;
                // The type 2 message carries the whole sorted preview list.
                this.publishProgress(cleanMessage2);
            }

        }
    }

    /**
     * Rebuilds cleaner.items and recomputes totalSize from the records; when appInfos is empty,
     * both are left untouched. Because the placeholder is set before the size is added, totalSize
     * includes placeholders: records of 2000 and 0 with skipEmpty false give 2000 plus the
     * placeholder. Unlike the preview list, these items get cleaner.checkListener.
     */
    private void buildItems(boolean skipEmpty) {
        if (!cleaner.appInfos.isEmpty()) {
            cleaner.items.clear();
            cleaner.totalSize = 0;
            Iterator it = cleaner.appInfos.values().iterator();
            while (it.hasNext()) {
                ProcessRecord value = (ProcessRecord) it.next();
                if (skipEmpty && value.getMemory() <= 0) {
                    continue;
                }
                String packageName = value.getPackageName();
                boolean ignore = (!cleaner.ignoreList.containsKey(packageName) && !value.isFinished() && !value.isSkipped())?false:true;
                RunningProcess runningItemView = new RunningProcess(value);
                runningItemView.setSelected(!ignore);
                runningItemView.setListener(cleaner.checkListener);
                // Give processes with an unknown size a small placeholder size
                if (value.getMemory() <= 0) {
                    value.setMemory((long) (Math.random() * 10.0d * 1024.0d));
                }
                ProcessCleaner processCleaner = cleaner;
                processCleaner.totalSize += value.getMemory();
                cleaner.items.add(runningItemView);
            }
            Collections.sort(cleaner.items, new ProcessComparator(true));
        }
    }

    @Override
    protected final void onPostExecute(Object value)
    {
        // Runs after the task completes; the ProcessCleaner reads items and totalSize built above.
        cleaner.onScanComplete();
    }
}
