/*
 * Keeps two counters in the default preferences, with a stored local day number deciding when the
 * daily counter starts over. addCleanedSize first lets recordTime reset the daily counter on a new
 * day, then adds to both counters.
 */
package com.ucweb.master.utils;

import com.ucweb.base.platform.PrefsUtils;

import java.util.TimeZone;

/**
 * Running totals of the bytes that cleaning has freed: today's total (the "default" preference
 * day_clear_size that CleanupRecordsView reads) and the total of all time.
 */
public final class MemoryUtils {

    private static final String PREFS = "default";
    private static final String KEY_DAY_SIZE = "day_clear_size";
    private static final String KEY_TOTAL_SIZE = "total_clear_size";
    private static final String KEY_DAY = "day_clear_date";

    private MemoryUtils() {
    }

    /**
     * Starts a new day's total when time falls on another local day than the last one recorded.
     */
    public static void recordTime(long time) {
        // Adding the zone offset before dividing by the length of a day gives the local day
        // number. For example, 23:00 UTC on day 10 at an offset of +2 hours is (864,000,000 +
        // 82,800,000 + 7,200,000) / 86,400,000 = 11, which is already the next local day.
        long day = (time + TimeZone.getDefault().getOffset(time)) / 86_400_000L;
        if (PrefsUtils.getLong(PREFS, KEY_DAY) != day) {
            PrefsUtils.putLong(PREFS, KEY_DAY, day);
            PrefsUtils.putLong(PREFS, KEY_DAY_SIZE, 0);
        }
    }

    public static void addCleanedSize(long bytes) {
        // The day check comes first, so bytes freed on a new day are never added to the previous
        // day's total.
        recordTime(System.currentTimeMillis());
        PrefsUtils.putLong(PREFS, KEY_DAY_SIZE, PrefsUtils.getLong(PREFS, KEY_DAY_SIZE) + bytes);
        // The all-time total is read through getClearedSize and written back with the new bytes.
        PrefsUtils.putLong(PREFS, KEY_TOTAL_SIZE, getClearedSize() + bytes);
    }

    /**
     * The bytes freed in all time.
     */
    public static long getClearedSize() {
        return PrefsUtils.getLong(PREFS, KEY_TOTAL_SIZE);
    }
}
