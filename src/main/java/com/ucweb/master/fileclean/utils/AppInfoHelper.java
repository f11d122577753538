/*
 * Looks up package metadata and loads an app's display label and icon through the app-wide
 * PackageManager. findApplicationInfo tries the given package name first, then each name in the
 * extra collection in order, and stops at the first one the PackageManager recognises. The label
 * and icon helpers take the result of that lookup as input.
 */
package com.ucweb.master.fileclean.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.platform.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class AppInfoHelper {

    /**
     * Returns null when no candidate resolves. A name the PackageManager does not know throws
     * NameNotFoundException, which is swallowed, so the search moves on. GET_UNINSTALLED_PACKAGES
     * lets the lookup also match packages the PackageManager still reports after uninstall.
     */
    public static ApplicationInfo findApplicationInfo(String packageName, Collection<String> classifications) {
        PackageManager pm = AppContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        ArrayList<String> candidates = new ArrayList<>();
        candidates.add(packageName);
        if (classifications != null) {
            candidates.addAll(classifications);
        }
        for (String candidate : candidates) {
            // Each candidate, including packageName itself, is checked for blankness before the
            // lookup.
            Preconditions.assertThat(!StringUtils.isBlank(candidate), "");
            try {
                applicationInfo = pm.getApplicationInfo(candidate, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (applicationInfo != null) {
                break;
            }
        }
        return applicationInfo;
    }

    public static String getAppLabel(ApplicationInfo applicationInfo) {
        return applicationInfo.loadLabel(AppContext.getPackageManager()).toString().trim();
    }

    /**
     * Returns null instead of failing when loading the icon runs out of memory, so callers must
     * handle a missing icon.
     */
    public static Drawable getAppIcon(ApplicationInfo applicationInfo) {
        Drawable icon = null;
        try {
            icon = applicationInfo.loadIcon(AppContext.getPackageManager());
        } catch (OutOfMemoryError ignored) {
        }
        return icon;
    }

}
