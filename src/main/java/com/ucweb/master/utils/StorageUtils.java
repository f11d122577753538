/*
 * Reads free and total space for the data partition, primary external storage or any path through
 * StatFs. It detects a secondary volume from the SECONDARY_STORAGE variable and asks the package
 * manager to free space. Each size method multiplies block size by block count and turns any
 * failure into a fallback value instead of throwing: 0 for data and path queries, and -1 for
 * external storage when it is unmounted or unreadable.
 */
package com.ucweb.master.utils;

import android.annotation.SuppressLint;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.ucweb.base.AppContext;
import com.ucweb.base.platform.SdkVersion;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public final class StorageUtils {
    /**
     * freeStorageAndNotify is reached by reflection, and the request asks for the whole data
     * partition size in bytes; a 16 GiB partition requests 17179869184. Lookup or call failures
     * are swallowed, so callers get no sign of success.
     */
    public static void freeStorage() {
        final PackageManager pm = AppContext.getPackageManager();
        try {
            final Class<?>[] argTypes = new Class[] {
                    Long.TYPE, IPackageDataObserver.class
            };
            final Method m = pm.getClass().getMethod("freeStorageAndNotify", argTypes);
            final Object[] args = new Object[] {
                    getDataTotalBytes(), new FreeStorageObserver()
            };
            m.invoke(pm, args);
        } catch (Exception unused) {
            ;
        }
    }

    public static String getSecondaryStoragePath() {
        Map<String, String> map = System.getenv();
        if (map == null) {
            return null;
        }
        String secondaryStoragePath = map.get("SECONDARY_STORAGE");
        if (secondaryStoragePath == null) {
            return null;
        }
        // Several volumes are joined by colons, and only the first is used:
        // "/storage/sdcard1:/storage/usbdisk" gives "/storage/sdcard1". A value of only colons
        // splits into an empty array and gives null.
        if (!secondaryStoragePath.contains(":")) {
            return secondaryStoragePath;
        }
        String[] storagePaths = secondaryStoragePath.split(":");
        if (storagePaths != null && storagePaths.length > 0) {
            return storagePaths[0];
        }
        return null;
    }

    public static long getAvailableBytes(String path) {
        long result = 0;
        try {
            StatFs fs = new StatFs(path);
            long blockSize = fs.getBlockSize();
            long availBlocks = fs.getAvailableBlocks();
            // With 4096-byte blocks and 1000 available, the result is 4096000; an invalid path
            // leaves 0.
            result = blockSize * availBlocks;
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    public static long getTotalBytes(String path) {
        long result = 0;
        try {
            StatFs fs = new StatFs(path);
            long blockSize = fs.getBlockSize();
            long totalBlocks = fs.getBlockCount();
            result = totalBlocks * blockSize;
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isExternalMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    @SuppressLint("NewApi")
    public static boolean hasSecondaryStorage() {
        boolean hasSecondaryStorage = false;
        // Requires primary external storage to be mounted. API 19 and above checks the volume's
        // mount state, while older levels check only whether the path is readable.
        if (isExternalMounted()) {
            String externalPath = getSecondaryStoragePath();
            if (externalPath != null) {
                if (SdkVersion.atLeast(19)) {
                    hasSecondaryStorage = "mounted".equals(Environment.getStorageState(new File(externalPath)));
                } else {
                    hasSecondaryStorage = new File(externalPath).canRead();
                }
                // The secondary path must differ from the primary external storage
                if (hasSecondaryStorage && Environment.getExternalStorageDirectory().getAbsolutePath().equals(externalPath)) {
                    hasSecondaryStorage = false;
                }
            }
        }
        return hasSecondaryStorage;
    }

    public static long getDataAvailableBytes() {
        long result = 0;
        try {
            File rootDir = Environment.getDataDirectory();
            StatFs fs = new StatFs(rootDir.getPath());
            long blockSize = fs.getBlockSize();
            long availBlocks = fs.getAvailableBlocks();
            // Free bytes on the data partition; 0 if StatFs fails.
            result = blockSize * availBlocks;
        } catch (Exception e) {
        }
        return result;
    }

    public static long getDataTotalBytes() {
        long result = 0;
        try {
            File rootDir = Environment.getDataDirectory();
            StatFs fs = new StatFs(rootDir.getPath());
            long blockSize = fs.getBlockSize();
            long totalBlocks = fs.getBlockCount();
            result = blockSize * totalBlocks;
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    public static long getExternalAvailableBytes() {
        // -1 rather than 0 lets callers tell "not mounted or failed" apart from a full volume.
        long result = -1;
        if (isExternalMounted()) {
            try {
                File rootDir = Environment.getExternalStorageDirectory();
                StatFs fs = new StatFs(rootDir.getPath());
                long blockSize = fs.getBlockSize();
                long availBlocks = fs.getAvailableBlocks();
                result = blockSize * availBlocks;
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static long getExternalTotalBytes() {
        long result = -1;
        if (isExternalMounted()) {
            try {
                String rootPath = Environment.getExternalStorageDirectory().getPath();
                StatFs fs = new StatFs(rootPath);
                long blockSize = fs.getBlockSize();
                long totalBlocks = fs.getBlockCount();
                result = blockSize * totalBlocks;
            } catch (Exception e) {
            }
        }
        return result;
    }
}
