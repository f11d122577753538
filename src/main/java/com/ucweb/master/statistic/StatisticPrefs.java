/*
 * Stores three long timestamps in the "StatisticData" preferences. The send time holds the newest
 * event time of the batch being uploaded. UserBehaviorSender copies it into the upload time once
 * that upload succeeds.
 */
package com.ucweb.master.statistic;

import com.ucweb.data.PreferencesData;

public class StatisticPrefs extends PreferencesData {
    private static final String KEY_SEND_TIME = "_)U_L_T(_P%";

    private static final String KEY_SENDING_TIME = "_)T_U_L_T(_P%";

    private static final String KEY_ALIVE_TIME = "_)A_S_D_T(_P%";

    protected StatisticPrefs() {
        super("StatisticData");
    }

    public final boolean setUploadTime(long time) {
        return savePref(KEY_SEND_TIME, time);
    }

    public final long getUploadTime() {
        return loadPref(KEY_SEND_TIME);
    }

    public final boolean setSendTime(long time) {
        return savePref(KEY_SENDING_TIME, time);
    }

    public final long getSendTime() {
        return loadPref(KEY_SENDING_TIME);
    }

    public final boolean setLastEventTime(long time) {
        return savePref(KEY_ALIVE_TIME, time);
    }

    public final long getLastEventTime() {
        return loadPref(KEY_ALIVE_TIME);
    }

    private boolean savePref(String key, long value) {
        // commit() writes synchronously and returns false when the write fails; that result is
        // passed back to the setter's caller.
        return getPreferences().edit().putLong(key, value).commit();
    }

    private long loadPref(String key) {
        // A key never written reads as 0.
        return getPreferences().getLong(key, 0L);
    }
}
