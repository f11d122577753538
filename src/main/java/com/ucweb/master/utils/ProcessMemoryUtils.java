/*
 * Reads device and per-process memory and CPU figures from ActivityManager and from /proc and /sys
 * text files. Every reader catches its own errors and returns a fallback instead of throwing: 0
 * for sizes, Integer.MAX_VALUE for oom_adj, and an empty string or null elsewhere.
 */
package com.ucweb.master.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.Pair;
import com.ucweb.base.platform.FileUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public final class ProcessMemoryUtils {

    public static long getAvailableMemory() {
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        final ActivityManager am = (ActivityManager) AppContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    public static long getTotalMemory() {
        long totalMemory = 0;
        try {
            final FileReader fr = new FileReader("/proc/meminfo");
            final BufferedReader br = new BufferedReader(fr, 4096);
            final String firstLine = br.readLine();
            // The code expects MemTotal on the first line. For example, "MemTotal: 2000000 kB"
            // splits to token 1 "2000000", giving 2048000000 bytes. The result is 0 if the file
            // cannot be read or parsed.
            final String memTotal = splitWhitespace(firstLine)[1];
            totalMemory = Long.parseLong(memTotal) * 1024;  // kB -> Bytes
            br.close();
            fr.close();
        } catch (Exception e) {
        }
        return totalMemory;
    }

    public static float getUsedMemoryPercent() {
        final long totalMemory = getTotalMemory();
        final long availMemory = getAvailableMemory();
        // For example, a total of 2000000000 bytes with 500000000 available gives 75.0.
        return (float) ((double) (totalMemory - availMemory) / totalMemory * 100);
    }

    /**
     * One reusable single-element pid array per thread, so repeated calls avoid allocating and
     * threads never share a buffer.
     */
    private static ThreadLocal<int[]> pssBuffer = new ThreadLocal<int[]>();

    public static int getProcessPssBytes(int pid) {
        int pss = 0;
        final ActivityManager am = AppContext.getActivityManager();
        if (null != am) {
            int[] buf = pssBuffer.get();
            if (null == buf) {
                pssBuffer.set(new int[1]);
                buf = pssBuffer.get();
            }
            buf[0] = pid;
            try {
                // getTotalPss reports kilobytes, so the product is bytes; any throwable leaves pss
                // at 0.
                pss = am.getProcessMemoryInfo(buf)[0].getTotalPss() * 1024;
            } catch (Throwable e) {
            }
        }
        return pss;
    }

    /**
     * Returns Integer.MAX_VALUE when the file is missing or empty or holds no integer, so
     * isForeground never treats a vanished process as foreground.
     */
    public static int getOomAdj(final int pid) {
        int adj = Integer.MAX_VALUE;
        final String oomAdjPath = "/proc/" + pid + "/oom_adj";
        String result = readFirstLine(oomAdjPath);
        try {
            if (!TextUtils.isEmpty(result)) {
                adj = Integer.valueOf(result);
            }
        } catch (Exception e) {
            adj = Integer.MAX_VALUE;
        }
        return adj;
    }

    public static long getLowMemoryKillerThreshold() {
        long result = 0;
        final String minFreePath = "/sys/module/lowmemorykiller/parameters/minfree";
        final String threshold = readFirstLine(minFreePath);
        try {
            // Only the last value in the comma list is used. For example, a list ending in 80640
            // gives 80640 * 4096 = 330301440 bytes. A missing file yields "", whose parse fails,
            // leaving 0.
            final String[] arrStr = threshold.split(",");
            if (arrStr.length > 0) {
                result = Long.valueOf(arrStr[arrStr.length - 1]) * 4096; // Pages->Bytes
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public static boolean isForeground(int pid) {
        return getOomAdj(pid) <= 0;
    }

    public static boolean isProcessAlive(int pid) {
        return FileUtils.exists("/proc/" + pid);
    }

    public static String getProcessCmdline(int pid) {
        String cmdline = "";
        try {
            // readFirstLine returns null for an empty file; trim then throws, and the catch turns
            // that into an empty string.
            cmdline = readFirstLine("/proc/" + pid + "/cmdline").trim();
        } catch (Exception e) {
            cmdline = "";
        }
        return cmdline;
    }

    public static Pair<Long, Long> getProcessCpuTimes(int pid) {
        Pair<Long, Long> pair = null;
        try {
            final String line = readFirstLine("/proc/" + pid + "/stat");
            final String[] tokens = splitWhitespace(line);
            // Zero-based tokens 13 to 16 are the utime, stime, cutime and cstime fields of
            // /proc/<pid>/stat, summed as the first value. Token 21, starttime, is the second
            // value. Both are in clock ticks, and any failure gives null.
            final long t1 = Long.parseLong(tokens[13]);
            final long t2 = Long.parseLong(tokens[14]);
            final long t3 = Long.parseLong(tokens[15]);
            final long t4 = Long.parseLong(tokens[16]);
            final long t5 = Long.parseLong(tokens[21]);
            pair = new Pair<Long, Long>((t1 + t2 + t3 + t4), t5);
        } catch (Exception e) {
            pair = null;
        }
        return pair;
    }

    private static String[] splitWhitespace(String str) {
        str = str.trim();
        return str.split("\\s+");
    }

    /**
     * Returns "" when the file cannot be opened or read, but null when it opens empty, since
     * readLine returns null at end of stream.
     */
    private static String readFirstLine(final String path) {
        String line = "";
        try {
            final FileReader fr = new FileReader(path);
            final BufferedReader br = new BufferedReader(fr, 1024);
            line = br.readLine();
            br.close();
            fr.close();
        } catch (Exception e) {
        }
        return line;
    }
}
