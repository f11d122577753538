package com.ucweb.master.prefs;

import com.ucweb.data.PreferencesData;

public class ConfigStore extends PreferencesData {

    protected ConfigStore() {
        super("");
    }

    public final boolean setToken(String token) {
        return getPreferences().edit().putString("", token).commit();
    }

    public final String getToken() {
        return getPreferences().getString("", null);
    }

    public final boolean setLastLoginTime(long time) {
        return getPreferences().edit().putLong("", time).commit();
    }

    public final long getLastLoginTime() {
        return getPreferences().getLong("", 0);
    }

    public final boolean setLoginNum(long num) {
        return getPreferences().edit().putLong("", num).commit();
    }

    public final long getLoginNum() {
        return getPreferences().getLong("", 0);
    }

    public final boolean markHasEntries() {
        return getPreferences().edit().putBoolean("", true).commit();
    }

    public final boolean setLastHasEntriesTime(long time) {
        return getPreferences().edit().putLong("", time).commit();
    }

    public final long getLastHasEntriesTime() {
        return getPreferences().getLong("", 0);
    }

    public final boolean resetCounter() {
        return getPreferences().edit().putInt("", 0).commit();
    }

    public final boolean incrementCounter() {
        int i = this.getCounter() + 1;
        return getPreferences().edit().putInt("", i).commit();
    }

    public final int getCounter() {
        return getPreferences().getInt("", 0);
    }

}
