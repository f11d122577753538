/*
 * Decides whether to show low-memory, junk-file and low-storage notifications, checking the three
 * in that order through a resumable state machine. check starts it at state 1 unless a run is
 * already in progress or a skip condition holds. runStateMachine then steps synchronously until it
 * starts an AppSizeScanner; the scanner's listener adds up the reported sizes and restarts the
 * machine at the low-storage step when the scan ends. Each alert needs its QuickSettings
 * preference on and enough time since it was last shown, and it stores its showing time when it
 * fires.
 */
package com.ucweb.master.utils.component;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.app.App;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.fileclean.model.size.AppSizeScanner;
import com.ucweb.master.notification.NotificationFactory;
import com.ucweb.master.utils.ProcessMemoryUtils;
import com.ucweb.master.utils.StorageUtils;

public class StorageAlertChecker {
    private static final String TAG = StorageAlertChecker.class.getSimpleName();
    /**
     * junkSize collects the sizes the running scan reports; scanner is held only while a scan
     * runs; state is the next step, and 0 ends the loop.
     */
    long junkSize;
    AppSizeScanner scanner;
    int state;
    /**
     * Set from state 1 until state 5, including the asynchronous scan, so check() ignores calls
     * during a run.
     */
    private boolean checking;
    private final EventListener listener = new EventListener() {
        @Override
        public final void onEvent(Object sender, int eventType, Object data) {
            PooledMap pooledMap = (PooledMap) data;
            switch (eventType) {
                case 1:
                    // Adds the value the event's map holds under key 3, or 0 when that key is
                    // absent.
                    StorageAlertChecker.this.junkSize = StorageAlertChecker.this.junkSize + pooledMap.getOrDefault(3, 0L).longValue();
                    return;
                case 2:
                    // A total above 104,857,600 shows the notification, and the stored time then
                    // holds off the next junk alert for a day.
                    if (StorageAlertChecker.this.junkSize > 100*1024*1024) {
                        NotificationFactory.showJunkNotification(AppContext.getAppContext(), StorageAlertChecker.this.junkSize);
                        PrefsUtils.putLong("default", "notification_time_cache_junk", System.currentTimeMillis());
                        Log2.logEvent("Alert.CleanJunkShow");
                    }
                    // Whether or not a notification was shown, the end of the scan drops the
                    // scanner and resumes at the low-storage step.
                    StorageAlertChecker.this.scanner = null;
                    StorageAlertChecker.this.state = 4;
                    StorageAlertChecker.this.runStateMachine();
                    return;
                default:
                    Preconditions.assertThat(true, "");
                    return;
            }
        }
    };

    private StorageAlertChecker() {
    }

    public final void check() {
        String tag = TAG;
        // Skipped when the showing_ux_page preference is set, a run is in progress, or
        // App.getCurrentComponent() returns non-null.
        if (PrefsUtils.getDefaultBoolean("showing_ux_page") || this.checking || App.getCurrentComponent() != null) {
            String skippedTag = TAG;
        } else {
            this.state = 1;
            runStateMachine();
        }
    }

    // Returns 1 while the junk scan runs; the scan listener resumes at state 4.
    final int runStateMachine() {
        int result = 0;
        do {
            int stateOld = this.state;
            // Clearing state first means that a step which sets no next state ends the loop after
            // it runs.
            this.state = 0;
            switch (stateOld) {
                case 1:
                    this.checking = true;
                    this.state = 2;
                    result = 0;
                    break;
                case 2: {
                    boolean lowMem;
                    if (!PrefsUtils.getBoolean("QuickSettings", "setting_low_ram_notify", true)) {
                        lowMem = false;
                    } else if (System.currentTimeMillis() - PrefsUtils.getLong("default", "notification_time_low_ram") <= 12 * 60 * 60 * 1000) {
                        lowMem = false;
                    } else {
                        lowMem = true;
                    }
                    if (lowMem) {
                        // Used fraction: 0.5 GB free of 4 GB gives 0.875, which is above 0.8, so
                        // the alert shows; 1 GB free gives 0.75 and no alert.
                        float usedRamThreshold = 1.0f - (((float) ProcessMemoryUtils.getAvailableMemory()) / ((float) ProcessMemoryUtils.getTotalMemory()));
                        if (usedRamThreshold > 0.8f) {
                            NotificationFactory.showLowMemoryNotification(AppContext.getAppContext(), usedRamThreshold);
                            PrefsUtils.putLong("default", "notification_time_low_ram", System.currentTimeMillis());
                            Log2.logEvent("Alert.LowMemoryShow");
                        }
                    }
                    this.state = 3;
                    result = 0;
                    break;
                }
                case 3: {
                    boolean junkDue;
                    if (!PrefsUtils.getBoolean("QuickSettings", "setting_junk_notify", true)) {
                        junkDue = false;
                    } else if (System.currentTimeMillis() - PrefsUtils.getLong("default", "notification_time_cache_junk") <= 86400000) {
                        junkDue = false;
                    } else {
                        junkDue = true;
                    }
                    if (!junkDue) {
                        this.state = 4;
                        result = 0;
                        break;
                    }
                    // Reset so that sizes from an earlier scan are not counted again.
                    this.junkSize = 0;
                    this.scanner = new AppSizeScanner();
                    // The listener is attached before execute() so that the scan's events reach
                    // it.
                    this.scanner.initTaskState().addListener(this.listener);
                    this.scanner.execute();
                    // With result 1 and state left at 0, the loop stops until the listener resumes
                    // it.
                    result = 1;
                    break;
                }
                case 4: {
                    boolean lowSpace;
                    if (!PrefsUtils.getBoolean("QuickSettings", "setting_low_space_notify", true)) {
                        lowSpace = false;
                    } else if (System.currentTimeMillis() - PrefsUtils.getLong("default", "notification_time_low_storage") <= 86400000) {
                        lowSpace = false;
                    } else {
                        lowSpace = true;
                    }
                    if (lowSpace) {
                        // The same 0.8 rule used for memory, applied here to the used fraction of
                        // the data partition.
                        float usedStoreThreshold = 1.0f - (((float) StorageUtils.getDataAvailableBytes()) / ((float) StorageUtils.getDataTotalBytes()));
                        if (usedStoreThreshold > 0.8f) {
                            NotificationFactory.showLowStorageNotification(AppContext.getAppContext(), usedStoreThreshold);
                            PrefsUtils.putLong("default", "notification_time_low_storage", System.currentTimeMillis());
                            Log2.logEvent("Alert.LowSpaceShow");
                        }
                    }
                    this.state = 5;
                    result = 0;
                    break;
                }
                case 5:
                    // Clearing checking lets the next check() start a new run; state stays 0,
                    // which ends the loop.
                    this.checking = false;
                    break;
                default:
                    Preconditions.assertThat(false, "");
                    break;
            }
        } while (result != 1 && this.state != 0);
        return result;
    }
}
