/*
 * Logs Memory.RamRed when device RAM use is above 80 percent, at most once per 24 hours; the prefs
 * timestamp is saved only when the event is logged.
 */
package com.ucweb.master.utils;

import android.content.SharedPreferences;

import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;

public final class MemoryRedStat {
    public static void reportMemoryRedStat() {
        SharedPreferences sharedPreferences = PrefsUtils.defaultPrefs();
        long timestamp = sharedPreferences.getLong("statistic_memory_red", 0);
        long now = System.currentTimeMillis();
        if (timestamp == 0 || now - timestamp > 86400000L) {
            // The int cast truncates, so 80.9 percent becomes 80 and does not count.
            if ((int) ProcessMemoryUtils.getUsedMemoryPercent() > 80) {
                Log2.logEvent("Memory.RamRed");
                sharedPreferences.edit().putLong("statistic_memory_red", now).commit();
            }
        }
    }
}
