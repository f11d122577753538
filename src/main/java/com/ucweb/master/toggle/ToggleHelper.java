package com.ucweb.master.toggle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ucweb.base.AppContext;

/**
 * Network state read by the quick toggles and by the usage upload.
 */
public final class ToggleHelper {

    private ToggleHelper() {
    }

    /**
     * True when the active network is connected over Wi-Fi.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
