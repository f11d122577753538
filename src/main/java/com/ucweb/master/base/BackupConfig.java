/*
 * Holds shared constants: a backup directory path under external storage ending in
 * uclean/systembackup/, and two six-entry integer interval tables read by other code.
 */
package com.ucweb.master.base;

import com.ucweb.master.base.file.FileUtils;

import java.io.File;

public final class BackupConfig {

    public static final String backupPath = new StringBuilder(String.valueOf(FileUtils.EXTERNAL_STORAGE_DIR)).append(File.separator).append("uclean").append(File.separator).append("systembackup/").toString();
    public static final int[] retryIntervals = new int[]{10, 30, 60, 300, 600, 1800};
    public static final int[] pollIntervals = new int[]{10, 20, 25, 30, 40, 50};

}
