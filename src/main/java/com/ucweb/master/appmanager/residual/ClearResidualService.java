/*
 * Starts a one-shot scan for leftover files of one package, chosen by the "packageName" and
 * "actionType" extras, and shows ClearResidualActivity when it finds any bytes. For "remove", a
 * worker thread runs scanPackage and then posts message 0 or 1 to handler, which decides on the
 * main thread and stops the service. For "install", a ResidualFileScanner reports APK files into
 * installedApps, and its result callback keeps those whose parsed package name matches. The fields
 * hold the per-request state; onStartCommand resets them before each scan, and
 * launchResultActivity reads them.
 */
package com.ucweb.master.appmanager.residual;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.ResultCallback;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.collect.Pair;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.file.StringUtils;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.model.ConfigItem;
import com.ucweb.master.storage.AppInfoDao;
import com.ucweb.master.storage.SoftDetailDao;
import com.ucweb.master.utils.ImageUtils;
import com.ucweb.master.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClearResidualService extends Service {
    /**
     * Set by scanPackage when any scanned file is a media file, and sent as the "containsmedia"
     * extra.
     */
    private boolean containsMedia;
    byte[] appIcon;
    String appName;
    /**
     * Absolute paths of the leftovers found, sent as the "files" extra.
     */
    ArrayList<String> residualFiles = new ArrayList<>(2);
    private ResidualFileScanner scanner;
    /**
     * Total bytes found; both launch paths need it above zero.
     */
    long junkSize;
    String packageName;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so
     * messages from the worker thread are handled on that thread.
     */
    @SuppressLint({"HandlerLeak"})
    Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    stopSelf();
                    return;
                case 1:
                    // Message 1 shows the result only if PackageUtils.hasApkFile is false for the
                    // package and bytes were found; either way the service then stops.
                    if (!PackageUtils.hasApkFile(packageName) && junkSize > 0) {
                        launchResultActivity(true);
                    }
                    stopSelf();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Collects the non-null items the scanner publishes; directory visits publish null and are
     * dropped.
     */
    List<AppItem> installedApps = new ArrayList<>();

    /**
     * Binding is not supported; the service is only started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null) {
            // Clears the previous request's results so they cannot leak into this one's extras.
            containsMedia = false;
            junkSize = 0;
            residualFiles.clear();
            appIcon = null;
            appName = null;
            packageName = intent.getStringExtra("packageName");
            if (packageName != null) {
                String actionType = intent.getStringExtra("actionType");
                // Matches actionType by hash code first, then confirms with equals, since
                // different strings can share a hash.
                switch (actionType.hashCode()) {
                    case -934610812:
                        if (actionType.equals("remove")) {
                            // scanPackage does database and file work, so it runs off the main
                            // thread and only posts its outcome to handler.
                            new Thread(new Runnable() {
                                public final void run() {
                                    if (ClearResidualService.this.scanPackage(packageName)) {
                                        // After a one-second delay, handleMessage checks for the
                                        // package's APK and may show the result.
                                        handler.sendEmptyMessageDelayed(1, 1000);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }).start();
                        }
                        break;
                    case 1957569947:
                        if (actionType.equals("install")) {
                            // Skips the scan when the "setting_obsolete_apks" preference is off;
                            // the default is on.
                            if (PrefsUtils.getBoolean("QuickSettings", "setting_obsolete_apks", true)) {
                                scanner = new ResidualFileScanner();
                                scanner.setProgressCallback(new Consumer() {
                                    public final void accept(Object obj) {
                                        // The progress payload is a Pair of the file name and an
                                        // AppItem, or null for a directory.
                                        AppItem ai = (AppItem) ((Pair) obj).second;
                                        if (ai != null) {
                                            installedApps.add(ai);
                                        }
                                    }
                                }).setResultCallback(new ResultCallback() {
                                    public final void onResult(Object obj) {
                                        residualFiles.clear();
                                        junkSize = 0;
                                        for (AppItem appItem : installedApps) {
                                            // The scanner stores the parsed package name with
                                            // setAppName, so getAppName is compared here with the
                                            // package name. For example, an APK whose manifest
                                            // declares the same package as this request is kept.
                                            if (packageName.equals(appItem.getAppName())) {
                                                residualFiles.add(appItem.getSummary());
                                                junkSize += appItem.getSize();
                                                if (TextUtils.isEmpty(appName)) {
                                                    // The scanner stores the APK label with
                                                    // setPackageName, so the first match's label becomes
                                                    // the shown name.
                                                    appName = appItem.getPackageName();
                                                }
                                                if (appIcon == null) {
                                                    appIcon = ImageUtils.fromDrawable(appItem.getIcon());
                                                }
                                            }
                                        }
                                        if (junkSize > 0 && !residualFiles.isEmpty()) {
                                            launchResultActivity(false);
                                        }
                                        stopSelf();
                                    }
                                });
                                // Passing true makes the scanner also walk the whole external
                                // storage after its fixed download folders.
                                scanner.execute(true);
                                break;
                            }
                            // With the preference off, no scan starts and the service keeps
                            // running.
                            return super.onStartCommand(intent, flags, startId);
                        }
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true only if at least one configured path exists and the walk under it counts bytes.
     * It runs on the worker thread and writes the same fields that handler and
     * launchResultActivity read later.
     */
    public final boolean scanPackage(String pkgName) {
        ArrayList<ConfigItem> configItems = SoftDetailDao.searchByApkName(pkgName);
        residualFiles.clear();
        junkSize = 0;
        if (configItems != null && configItems.size() > 0) {
            for (ConfigItem item : configItems) {
                // Each config item's description is appended to the external storage root to form
                // the path to check.
                String absPath = StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, item.getDescription());
                File file = new File(absPath);
                if (file.exists()) {
                    residualFiles.add(file.getAbsolutePath());
                    // scanDirectory also adds the sizes under the path to junkSize.
                    containsMedia |= scanDirectory(absPath);
                }
            }
            if (junkSize > 0 && !residualFiles.isEmpty()) {
                // Name and icon come from the stored app record; if none is found they stay null
                // in the extras.
                AppItem appItem = AppInfoDao.getAppInfo(pkgName);
                if (appItem != null) {
                    appIcon = appItem.getData();
                    appName = appItem.getPackageName();
                }
                return true;
            }
        }
        return false;
    }

    // Adds the size of everything under path to junkSize; returns whether a media file was found.
    private boolean scanDirectory(String path) {
        // This local hides the field; the caller ORs the result into the field.
        boolean containsMedia = false;
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> filePaths = new ArrayList<>();
            filePaths.add(path);
            // Uses the list as a stack, so the walk is depth-first with no recursion.
            while (!filePaths.isEmpty()) {
                String path2 = filePaths.remove(filePaths.size() - 1);
                File file = new File(path2);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        String[] subFiles = file.list();
                        // An empty directory, or one whose list call returns null, adds only its
                        // own length. A directory with entries adds nothing for itself.
                        if (subFiles == null || subFiles.length <= 0) {
                            junkSize += file.length();
                        } else {
                            // Makes sure exactly one separator joins the path and the name. For
                            // example, "/sdcard/foo" and "a.mp3" become "/sdcard/foo/a.mp3".
                            if (!path2.endsWith(File.separator)) {
                                path2 = new StringBuilder(String.valueOf(path2)).append(File.separator).toString();
                            }
                            for (String name : subFiles) {
                                filePaths.add(new StringBuilder(String.valueOf(path2)).append(name).toString());
                            }
                        }
                    } else {
                        junkSize += file.length();
                        containsMedia |= FileUtils.isMediaFile(path2);
                    }
                }
            }
        }
        return containsMedia;
    }

    private void launchResultActivity(boolean hasUninstalled) {
        Intent activityIntent = new Intent(AppContext.getAppContext(), ClearResidualActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("appname", appName);
        activityIntent.putExtra("junksize", junkSize);
        activityIntent.putExtra("appicon", appIcon);
        activityIntent.putExtra("uninstall", hasUninstalled);
        activityIntent.putExtra("containsmedia", containsMedia);
        activityIntent.putStringArrayListExtra("files", residualFiles);
        startActivity(activityIntent);
    }
}
