/*
 * Reads and writes typed values in the server_config preferences: a token, last and last-send
 * times, a count, a has-entries flag and an int counter. Setters commit synchronously and return
 * whether the write succeeded; getters return null or 0 for a missing key.
 */
package com.ucweb.master.prefs;

import com.ucweb.data.PreferencesData;

public class ConfigStore extends PreferencesData {

    protected ConfigStore() {
        super("server_config");
    }

    public final boolean saveToken(String token) {
        return getPreferences().edit().putString("token", token).commit();
    }

    public final String getToken() {
        return getPreferences().getString("token", null);
    }

    public final boolean saveLastTime(long time) {
        return getPreferences().edit().putLong("last_time", time).commit();
    }

    public final long getLastTime() {
        return getPreferences().getLong("last_time", 0);
    }

    public final boolean saveCount(long num) {
        return getPreferences().edit().putLong("count", num).commit();
    }

    public final long getCount() {
        return getPreferences().getLong("count", 0);
    }

    /**
     * Only ever writes true; no method here reads or clears has_entries.
     */
    public final boolean markHasEntries() {
        return getPreferences().edit().putBoolean("has_entries", true).commit();
    }

    public final boolean saveLastSendTime(long time) {
        return getPreferences().edit().putLong("last_send_time", time).commit();
    }

    public final long getLastSendTime() {
        return getPreferences().getLong("last_send_time", 0);
    }

    public final boolean resetCounter() {
        return getPreferences().edit().putInt("counter", 0).commit();
    }

    public final boolean incrementCounter() {
        // Reads the value, then writes it: a stored 4 becomes 5, and a missing key counts as 0, so
        // the first call stores 1.
        int i = this.getCounter() + 1;
        return getPreferences().edit().putInt("counter", i).commit();
    }

    public final int getCounter() {
        return getPreferences().getInt("counter", 0);
    }

}
