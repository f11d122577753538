/*
 * Builds the path of the "run_pie" folder inside the app's data directory without creating it.
 */
package com.ucweb.master.base.file;

import com.ucweb.base.AppContext;

import java.io.File;

public final class RunPieDirs {
    public static String getRunPieDir() {
        return new StringBuilder(AppContext.getAppContext().getApplicationInfo().dataDir)
            .append(File.separator)
            .append("run_pie")
            .toString();
    }
}
