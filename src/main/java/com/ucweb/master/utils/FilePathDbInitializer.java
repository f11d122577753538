/*
 * Installs the bundled filepath.db asset into the app's database directory. It recopies the asset
 * over an existing file when the stored basic_tool_dbversion preference is below 3. initFilePathDb
 * decides whether a copy is needed, and copyAsset streams the asset to disk.
 */
package com.ucweb.master.utils;

import android.content.Context;

import com.ucweb.base.AppContext;
import com.ucweb.base.platform.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FilePathDbInitializer {
    public static void initFilePathDb() {
        Context context = AppContext.getAppContext();
        File file = context.getDatabasePath("filepath.db");
        if (!file.exists()) {
            try {
                File dir = file.getParentFile();
                dir.mkdirs();
                copyAsset("filepath.db", file);
                // The version is written only after a successful copy. A failed or partial first
                // copy therefore leaves version 0, and the next call recopies through the upgrade
                // branch.
                PrefsUtils.putInt("default", "basic_tool_dbversion", 3);
                return;
            } catch (Exception e) {
                return;
            }
        }
        // For an existing file, a stored version of 2 (or 0 when never set) triggers an overwrite,
        // while 3 or higher leaves the file alone.
        try {
            int version = PrefsUtils.getInt("default", "basic_tool_dbversion", 0);
            if (version < 3) {
                copyAsset("filepath.db", file);
                PrefsUtils.putInt("default", "basic_tool_dbversion", 3);
                return;
            }
        } catch (Exception e2) {
        }
    }

    private static void copyAsset(String assetName, File destFile) throws IOException {
        InputStream in;
        OutputStream out;
        in = AppContext.getAppContext().getAssets().open(assetName);
        out = new FileOutputStream(destFile);
        byte[] buf = new byte[1024];
        while (true) {
            int count = in.read(buf);
            // read returns -1 at end of stream, so the loop writes chunks of up to 1024 bytes
            // until then.
            if (count <= 0) {
                out.flush();
                out.close();
                in.close();
                return;
            }
            out.write(buf, 0, count);
        }
    }
}
