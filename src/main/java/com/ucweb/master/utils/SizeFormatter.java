/*
 * Turns byte counts into short display strings using binary units (1024, 1048576, 1073741824),
 * with more decimals for larger units.
 */
package com.ucweb.master.utils;

import java.text.DecimalFormat;

public final class SizeFormatter {
    public static String formatSize(long bytes, boolean includeUnit) {
        float f = 0.0F;
        String pattern;
        // The thresholds are strict, so exactly 1024 bytes stays "1024" with unit "B". For 1536
        // bytes only the KB test passes: 1536/1024 = 1.5, pattern "#0.0" gives "1.5", and "KB" is
        // appended when includeUnit is true.
        if (bytes > 1073741824L) {
            pattern = "#0.00";
            f = (float) bytes;
            f /= 1048576.0F;
            f /= 1024.0F;
        } else if (bytes > 1048576L) {
            pattern = "#0.0";
            f = (float) bytes;
            f /= 1048576.0F;
        } else if (bytes > 1024L) {
            pattern = "#0.0";
            f = (float) bytes;
            f /= 1024.0F;
        } else {
            pattern = "#0";
            f = (float) bytes;
        }

        DecimalFormat formatter = new DecimalFormat(pattern);
        String result;
        result = (new StringBuilder(String.valueOf(formatter.format(f)))).append(includeUnit ? getSizeUnit(bytes) : "").toString();
        return result;
    }

    /**
     * Never shows bytes: anything up to 1 MiB is shown in KB, so 512 gives "0.5KB" and 0 gives
     * "0.0KB".
     */
    public static String formatSizeWithUnit(long bytes) {
        String result;
        if (bytes > 1073741824L) {
            String kiloBytes = String.valueOf((new DecimalFormat("#0.00")).format((float) bytes / 1048576F / 1024F));
            result = (new StringBuilder(kiloBytes)).append("GB").toString();
        } else if (bytes > 1048576L) {
            String str = String.valueOf((new DecimalFormat("#0.0")).format((float) bytes / 1048576F));
            result = (new StringBuilder(str)).append("MB").toString();
        } else {
            String kiloBytes = String.valueOf((new DecimalFormat("#0.0")).format((float) bytes / 1024F));
            result = (new StringBuilder(kiloBytes)).append("KB").toString();
        }
        return result;
    }

    public static float roundToOneDecimal(float value) {
        // For example, 2.34 becomes 23.4, rounds to 23 and gives 2.3.
        return Math.round(value * 10F) / 10F;
    }

    public static String getSizeUnit(long bytes) {
        String sizeUnit = "B";
        if (bytes > 1073741824L) {
            sizeUnit = "GB";
        } else if (bytes > 1048576L) {
            sizeUnit = "MB";
        } else if (bytes > 1024L) {
            sizeUnit = "KB";
        }
        return sizeUnit;
    }

    public static boolean isSameDisplaySize(long bytes1, long bytes2) {
        // Compares the displayed strings, so 1500000 and 1510000 bytes both show "1.4MB" and count
        // as equal.
        return formatSize(bytes1, true).equals(formatSize(bytes2, true));
    }
}
