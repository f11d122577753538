/*
 * Keeps one user-info string under a fixed key in the "UserinfoData" preferences; saving commits
 * synchronously and reports success, and loading returns null when nothing is stored.
 */
package com.ucweb.master.model;

import com.ucweb.data.PreferencesData;

/**
 * Store the userInfo data.
 */
public class UserInfoDataStore extends PreferencesData {
    protected UserInfoDataStore() {
        super("UserinfoData");
    }

    public final boolean saveUserInfo(String userInfo) {
        return getPreferences().edit().putString("_))_U_((_K%", userInfo).commit();
    }

    public final String loadUserInfo() {
        return getPreferences().getString("_))_U_((_K%", null);
    }
}
