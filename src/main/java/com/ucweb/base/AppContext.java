/*
 * Holds one process-wide Context and the current Activity in static fields, and forwards common
 * lookups such as resources, assets, system services, preferences and package info to that
 * Context. setAppContext must run before any forwarding method, because each one dereferences the
 * field directly and throws a NullPointerException while it is null.
 */
package com.ucweb.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.WindowManager;

public final class AppContext {
    private static Context appContext = null;
    private static Activity currentActivity = null;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the same field as getAppContext; both give null until setAppContext has been called.
     */
    public static Context get() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        AppContext.appContext = appContext;
    }

    public static Resources getResources() {
        return appContext.getResources();
    }

    public static AssetManager getAssets() {
        return appContext.getAssets();
    }

    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }

    /**
     * A null or empty service name returns null without touching the Context; any other name still
     * needs the Context to be set.
     */
    public static Object getSystemService(String s) {
        return TextUtils.isEmpty(s) ? null : appContext.getSystemService(s);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getSharedPreferences(String s) {
        return appContext.getSharedPreferences(s, 0);
    }

    public static PackageManager getPackageManager() {
        return appContext.getPackageManager();
    }
    
    public static ActivityManager getActivityManager() {
        return (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static ApplicationInfo getApplicationInfo() {
        return appContext.getApplicationInfo();
    }

    public static Configuration getConfiguration() {
        return appContext.getResources().getConfiguration();
    }  

    public static WindowManager getWindowManager() {
        return (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Keeps a strong static reference to the Activity until another call replaces it, including
     * with null.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
