/*
 * Picks a storage directory from the primary external storage path, adjusted when StorageUtils
 * reports a secondary volume.
 */
package com.ucweb.master.utils;

import android.os.Environment;

public final class StoragePaths {

    public static String getStoragePath() {
        String path = "";
        if (!StorageUtils.hasSecondaryStorage()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            final String secondaryPath = StorageUtils.getSecondaryStoragePath();
            // For example, the secondary path /storage/sdcard1 yields /storage/sdcard0, whatever
            // the primary path is.
            if (secondaryPath.endsWith("/sdcard1")) {
                path = "/storage/sdcard0";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
        return path;
    }

    public static String getStorageRoot() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (StorageUtils.hasSecondaryStorage()) {
            // With a secondary volume, the root is cut to its top directory so both volumes sit
            // under it; for example, /storage/emulated/0 becomes /storage.
            if (root.startsWith("/mnt")) {
                root = "/mnt";
            } else if (root.startsWith("/storage")) {
                root = "/storage";
            }
        }
        return root;
    }
}
