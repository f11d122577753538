/*
 * Static wrappers over WifiManager and ConnectivityManager. Every query treats a missing system
 * service or a missing active network as off, so each returns false rather than null.
 */
package com.ucweb.master.toggle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ucweb.base.AppContext;

/**
 * Reads the Wi-Fi and mobile-data state that the usage upload and the toggle notification show.
 */
public final class ToggleHelper {
    private ToggleHelper() {
    }

    /** True when the active network is Wi-Fi and connected. */
    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        // Example: with Wi-Fi switched on but mobile data carrying the connection, isWifiEnabled
        // is true and this returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when mobile data carries the active connection. */
    public static boolean isDataConnected() {
        NetworkInfo info = getActiveNetwork();
        // Returns false whenever Wi-Fi is the active network, even when mobile data is switched
        // on.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
        // Reports the radio switch, not whether any network is connected.
        return wifi != null && wifi.isWifiEnabled();
    }

    /** Turns Wi-Fi on or off; returns false when the system refuses. */
    public static boolean setWifiEnabled(boolean enabled) {
        WifiManager wifi = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.setWifiEnabled(enabled);
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null both when the service is missing and when no network is active.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
