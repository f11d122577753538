/*
 * Holds a package name plus UI state: a checked flag, and a label and icon that loadLabelAndIcon()
 * fills lazily from the package manager.
 */
package com.ucweb.master.boostbox.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ucweb.base.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One app in a boost box. Label and icon are read from the package manager on demand.
 */
public class AppEntry {
    public final String packageName;
    public boolean checked;
    public String label;
    public Drawable icon;

    public AppEntry(String packageName) {
        this.packageName = packageName;
    }

    /** Fills label and icon once; a package that is gone keeps its package name as label. */
    public final void loadLabelAndIcon() {
        // A non-null label marks the entry as loaded, so later calls do no lookup; a label set
        // from outside also skips loading the icon.
        if (label != null) {
            return;
        }
        PackageManager pm = AppContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            label = String.valueOf(info.loadLabel(pm));
            icon = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package falls back to its package name and the system's default
            // activity icon.
            label = packageName;
            icon = pm.getDefaultActivityIcon();
        }
    }

    /** The package names, in order; null for a null list. */
    public static List<String> toPackageNames(List<? extends AppEntry> entries) {
        if (entries == null) {
            return null;
        }
        // Sized to the input; order and duplicates are kept.
        List<String> names = new ArrayList<>(entries.size());
        for (AppEntry entry : entries) {
            names.add(entry.packageName);
        }
        return names;
    }
}
