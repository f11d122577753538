/*
 * Reads and writes SharedPreferences files by name, fetching the file again on every call. The
 * default file is named after the package plus "_preferences". Every write goes through commit, so
 * the value is stored before the method returns.
 */
package com.ucweb.base.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.ucweb.base.AndroidVersion;
import com.ucweb.base.AppContext;
import com.ucweb.base.app.App;

/**
 * @see android.preference.Preference
 * @see android.preference.PreferenceFragment
 */
public final class PrefsUtils {
	
	public static SharedPreferences defaultPrefs() {
		return getPrefs(App.getPackageName2() + "_preferences");
	}
	
	public static SharedPreferences getPrefs(String name) {
		/* API 11 及以上使用 MODE_MULTI_PROCESS */
		int mode = Context.MODE_PRIVATE;
		if (AndroidVersion.sdkInt >=11) {
			// MODE_PRIVATE is 0, so this addition is the same as setting the MODE_MULTI_PROCESS
			// bit.
			mode += Context.MODE_MULTI_PROCESS;
		}
		return AppContext.getAppContext().getSharedPreferences(name, mode);
	}
	  
    public static void putInt(String name, String key, int value) {
    	getPrefs(name).edit().putInt(key, value).commit();
    }
    
    public static void putLong(String name, String key, long value) {
    	getPrefs(name).edit().putLong(key, value).commit();
    }

    public static void putDefaultBoolean(final String key, final boolean value) {
    	defaultPrefs().edit().putBoolean(key, value).commit();
    }
    
    public static void putBoolean(String name, String key, boolean value) {
    	getPrefs(name).edit().putBoolean(key, value).commit();
    }
    
    public static int getInt(String name, String key, int defvalue) {
    	return getPrefs(name).getInt(key, defvalue);
    }
    
    public static long getLong(String name, String key) {
    	// A missing key reads as 0.
    	return getPrefs(name).getLong(key, 0);
    }

    public static boolean getDefaultBoolean(final String  key) {
    	// A missing key reads as false.
    	return defaultPrefs().getBoolean(key, false);
    }
    
    public static boolean getBoolean(String name, String key, boolean defvalue) {
    	return getPrefs(name).getBoolean(key, defvalue);
    }
    
    public static void increment(String name, String key) {
    	// A missing key starts from 0, so the first call stores 1; the read and the write are two
    	// separate steps.
    	int count = getInt(name, key, 0);
    	putInt(name, key, ++count);
    }
}
