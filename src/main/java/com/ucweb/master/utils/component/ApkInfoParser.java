/*
 * Reads an APK archive's package name, icon, label and install status without installing it, by
 * reaching the platform's hidden PackageParser and AssetManager through reflection. parseApkFile
 * looks up the parser and its methods and caches them in static fields, then parses the archive.
 * It then builds a Resources object over the archive through createResources and
 * createAssetManager to load the icon and label. Last, it compares the archive's versionCode with
 * any installed package of the same name. Failures are swallowed, so callers get a partly filled
 * ApkInfo rather than an exception.
 */
package com.ucweb.master.utils.component;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ucweb.base.AppContext;
import com.ucweb.base.platform.SdkVersion;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ApkInfoParser {
    private static final String TAG = ApkInfoParser.class.getName();
    /**
     * Reflective handles filled on first use and reused by every later call; each stays null when
     * its lookup failed and is tried again on the next call.
     */
    private static Object parser;
    private static Method parsePackageMethod;
    private static Method getParseErrorMethod;
    private static Method addAssetPathMethod;

    /**
     * True only for an existing regular file whose lowercased name ends in .apk, so Game.APK
     * passes but a directory named x.apk does not.
     */
    public static boolean isApkFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        return file.getName().toLowerCase().endsWith(".apk");
    }

    public static boolean isApkPath(String path) {
        return isApkFile(new File(path));
    }

    public static ApkInfo parseApkPath(String path) {
        return parseApkFile(new File(path));
    }

    /**
     * Returns null only for a null or missing file; otherwise it always returns an ApkInfo with
     * path and size set, and the fields after the first failing step stay unset.
     */
    public static ApkInfo parseApkFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        String absolutePath = file.getAbsolutePath();
        ApkInfo apkInfo = new ApkInfo();
        apkInfo.path = absolutePath;
        apkInfo.size = file.length();
        try {
            // the hidden PackageParser changed its signatures in API 21
            if (parser == null) {
                try {
                    Class<?> cls = Class.forName("android.content.pm.PackageParser");
                    // API 21 and later use the no-argument constructor; earlier levels need the
                    // constructor that takes a String.
                    if (SdkVersion.atLeast(21)) {
                        Constructor<?> constructor = cls.getConstructor();
                        Object[] noArgs = null;
                        parser = constructor.newInstance(noArgs);
                    } else {
                        parser = cls.getConstructor(String.class).newInstance(new Object[]{""});
                    }
                } catch (Exception ignored) {
                }
            }
            if (parsePackageMethod == null) {
                try {
                    parsePackageMethod = Class.forName("android.content.pm.PackageParser").getDeclaredMethod("parsePackage", SdkVersion.atLeast(21) ? new Class[]{File.class, Integer.TYPE} : new Class[]{File.class, String.class, DisplayMetrics.class, Integer.TYPE});
                } catch (Exception ignored) {
                }
            }
            if (getParseErrorMethod == null) {
                try {
                    getParseErrorMethod = Class.forName("android.content.pm.PackageParser").getDeclaredMethod("getParseError", new Class[0]);
                } catch (Exception ignored) {
                }
            }
            Object parsedPackage = null;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setToDefaults();
            // The argument list must match the parsePackage signature chosen above for the same
            // API level; the trailing 0 passes no parse flags.
            Object[] parseArgs = SdkVersion.atLeast(21) ? new Object[]{new File(absolutePath), 0} : new Object[]{new File(absolutePath), absolutePath, displayMetrics, 0};
            try {
                // A missing parser or method, or a failed parse, leaves parsedPackage null.
                parsedPackage = parsePackageMethod.invoke(parser, parseArgs);
            } catch (Exception ignored) {
            }
            if (parsedPackage == null) {
                new StringBuilder("PackageParser.parsePackage ").append(absolutePath).append(" Error : ").append(((Integer) getParseErrorMethod.invoke(parser, new Object[0])).intValue());
                // Only path and size are set when this branch returns.
                return apkInfo;
            }
            // applicationInfo is read by reflection as a field of the parsed package object.
            ApplicationInfo applicationInfo = (ApplicationInfo) parsedPackage.getClass().getDeclaredField("applicationInfo").get(parsedPackage);
            if (applicationInfo == null) {
                return apkInfo;
            }
            apkInfo.packageName = applicationInfo.packageName;
            // If createResources returns null, the first resource lookup below throws, and the
            // outer catch returns what has been filled so far.
            Resources apkResources = createResources(absolutePath);
            if (applicationInfo.icon != 0) {
                try {
                    // An OutOfMemoryError from a large icon leaves icon null but lets parsing go
                    // on.
                    apkInfo.icon = apkResources.getDrawable(applicationInfo.icon);
                } catch (OutOfMemoryError ignored) {
                }
            }
            if (applicationInfo.labelRes != 0) {
                apkInfo.label = (String) apkResources.getText(applicationInfo.labelRes);
            } else {
                String name = file.getName();
                // Falls back to the file name without its extension, so Chrome.apk becomes Chrome;
                // a name with no dot makes substring throw, which ends in the outer catch.
                apkInfo.label = name.substring(0, name.lastIndexOf("."));
            }
            PackageManager packageManager = AppContext.getPackageManager();
            // Flag 1 is PackageManager.GET_ACTIVITIES; a null result here also leads to status 2.
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(absolutePath, 1);
            PackageInfo packageInfo = null;
            try {
                // NameNotFoundException means the package is not installed, which leaves
                // packageInfo null.
                packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // 2: not installed, 3: newer than installed, 1: same version, 4: older than installed
            if (packageInfo == null || packageArchiveInfo == null) {
                apkInfo.status = 2;
            } else if (packageArchiveInfo.versionCode > packageInfo.versionCode) {
                // An archive versionCode of 12 against an installed 10 lands here; 10 against an
                // installed 12 falls through to status 4.
                apkInfo.status = 3;
            } else if (packageArchiveInfo.versionCode == packageInfo.versionCode) {
                apkInfo.status = 1;
            } else {
                apkInfo.status = 4;
            }
            return apkInfo;
        } catch (Exception ignored) {
            // Any reflective or resource failure not caught earlier ends here and returns the
            // partly filled result.
            return apkInfo;
        }
    }

    /**
     * Builds Resources over the archive's assets with the app's current display metrics and
     * configuration, so the archive's icon and label ids resolve. createAssetManager must run
     * first because it also fills addAssetPathMethod. Returns null when any step fails, including
     * when the asset manager is null.
     */
    private static Resources createResources(String path) {
        Object assetManager = createAssetManager();
        try {
            addAssetPathMethod.invoke(assetManager, new Object[]{path});
            Resources resources = AppContext.getAppContext().getResources();
            return (Resources) Resources.class.getConstructor(assetManager.getClass(), DisplayMetrics.class, Configuration.class).newInstance(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Looks up addAssetPath only while it is still unset, then creates a fresh AssetManager
     * through its no-argument constructor on every call; returns null if that construction fails.
     */
    private static Object createAssetManager() {
        Object assetManager;
        if (addAssetPathMethod == null) {
            try {
                addAssetPathMethod = Class.forName("android.content.res.AssetManager").getDeclaredMethod("addAssetPath", String.class);
            } catch (Exception ignored) {
            }
        }
        try {
            assetManager = Class.forName("android.content.res.AssetManager").newInstance();
        } catch (Exception ignored) {
            assetManager = null;
        }
        return assetManager;
    }
}
