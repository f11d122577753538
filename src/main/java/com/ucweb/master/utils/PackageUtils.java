/*
 * Package-level helpers: listing home launchers, classifying and uninstalling apps, building
 * settings intents, and summing installed app sizes. Root operations (uninstall, backup, install
 * into /system/app/) start a RootShell task with a chain of Consumer callbacks from this package.
 * Each step passes its Boolean result to the next, which ANDs it with its own, so the caller's
 * consumer receives a single success flag. getAppSizes queries each package's size through a
 * PackageManager method found by reflection. It waits for each answer in turn, reusing one
 * PackageStatsObserver.
 */
package com.ucweb.master.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.BackupConfig;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.mount.BooleanCallback;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.model.AppItem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class PackageUtils {
    /**
     * Returns the package of each activity that resolves MAIN/HOME, in resolver order. A package
     * with several home activities appears more than once, and no matches give an empty list.
     */
    public static List<String> getHomePackageNames() {
        ArrayList<String> packages = new ArrayList<String>();
        PackageManager pm = AppContext.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolves != null) {
            for (ResolveInfo res : resolves) {
                packages.add(res.activityInfo.packageName);
            }
        }
        return packages;
    }

    public static boolean isUserApp(ApplicationInfo info) {
        // 128 and 1 are ApplicationInfo.FLAG_UPDATED_SYSTEM_APP and FLAG_SYSTEM. An updated system
        // app counts as a user app, as does any app without the system flag.
        return (128 & info.flags) != 0 || (1 & info.flags) == 0;
    }

    /**
     * Only opens the system uninstall screen; true means the activity started, not that the app
     * was removed.
     */
    public static boolean uninstallByIntent(Context context, String packageName) {
        boolean b = true;
        try {
            final Uri packageUri = Uri.parse("package:" + packageName);
            final Intent uninstallIntent = new Intent("android.intent.action.DELETE", packageUri);
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * Same as uninstallByIntent, but started for a result with request code 0, so the calling
     * activity gets a result when the screen closes.
     */
    public static boolean uninstallForResult(Activity context, String packageName) {
        boolean b = true;
        try {
            final Uri packageUri = Uri.parse("package:" + packageName);
            final Intent uninstallIntent = new Intent("android.intent.action.DELETE", packageUri);
            context.startActivityForResult(uninstallIntent, 0);
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept. The result is
     * false when the package is unknown or its sourceDir file is gone.
     */
    public static boolean hasApkFile(String packageName) {
        ApplicationInfo app = null;
        try {
            app = AppContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
        }
        return app != null && com.ucweb.base.platform.FileUtils.exists(app.sourceDir);
    }

    public static AsyncTask2 uninstallApp(AppItem app, Consumer<Boolean> callback) {
        // Enabled apps have the file at app.getVersionName() removed as root, with its parent
        // directory given to runPrivileged, and then get pm uninstall. Other apps get pm uninstall
        // alone.
        if (app.isEnabled()) {
            String apkPath = app.getVersionName();
            String parent = new File(apkPath).getParent();
            return RootShell.runPrivileged(parent, new DeleteAppTask(apkPath, app), new BooleanCallback(callback));
        }
        return RootShell.runPmCommand("uninstall " + app.getAppName(), true, callback);
    }

    public static AsyncTask2 backupApp(AppItem app, Consumer<Boolean> callback) {
        String path = BackupConfig.backupPath;
        File file = new File(path);
        // The backup directory is created first so both copies in the chain have a target.
        if (!file.exists()) {
            file.mkdirs();
        }
        return RootShell.copyBinary(app.getVersionName(), BackupConfig.backupPath, false, true, false, new BackupAppCallback(app, callback));
    }

    public static AsyncTask2 installAsSystemApp(AppItem app, Consumer<Boolean> callback) {
        return RootShell.runPrivileged("/system/app/", new SystemAppInstallTask(app), new BooleanCallback(callback));
    }

    public static Intent getAppDetailsIntent(String packageName) {
        Intent i;
        // API level 9 and above opens the app details settings screen. Older levels target the
        // settings component directly and put the package under both extra keys.
        if (Build.VERSION.SDK_INT >= 9) {
            i = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + packageName)).addFlags(0x40810000);
        } else {
            i = new Intent("android.intent.action.VIEW");
            i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            i.putExtra("com.android.settings.ApplicationPkgName", packageName);
            i.putExtra("pkg", packageName);
        }
        return i;
    }

    public static AppSizeInfo getAppSizes() {
        List<PackageInfo> appInfos = null;
        AppSizeInfo info = null;
        PackageManager pm = AppContext.getPackageManager();
        try {
            appInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
        }
        if (!(appInfos == null || appInfos.isEmpty())) {
            Method method;
            try {
                method = PackageManager.class.getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
            } catch (Exception e) {
                method = null;
            }
            if (method != null) {
                // Root segment of the external storage path, e.g. "/mnt"
                int secondTokenPos = FileUtils.EXTERNAL_STORAGE_DIR.indexOf("/", 1);
                // With no second slash, as in "/sdcard", the whole path is kept, while
                // "/mnt/sdcard" gives "/mnt".
                if (secondTokenPos < 0) {
                    secondTokenPos = FileUtils.EXTERNAL_STORAGE_DIR.length();
                }
                String internalStorage = FileUtils.EXTERNAL_STORAGE_DIR.substring(0, secondTokenPos);
                info = new AppSizeInfo();
                PackageStatsObserver observer = new PackageStatsObserver();
                for (PackageInfo appInfo : appInfos) {
                    ApplicationInfo app = appInfo.applicationInfo;
                    if (!(app == null || app.sourceDir == null)) {
                        try {
                            method.invoke(pm, new Object[]{app.packageName, observer});
                            // awaitResult blocks until the callback counts down, so packages are
                            // measured one at a time. reset must follow, or the next await returns
                            // at once with a growing total.
                            observer.awaitResult();
                            // APKs under that root segment add to otherSize; all others add to
                            // internalSize.
                            if (app.sourceDir.startsWith(internalStorage)) {
                                info.otherSize += observer.getTotalSize();
                            } else {
                                info.internalSize += observer.getTotalSize();
                            }
                            observer.reset();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }
        // null when the package list is empty or the reflective method is not found.
        return info;
    }
}
