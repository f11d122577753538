/*
 * Turns package-added and package-removed broadcasts into a start of ClearResidualService, passing
 * the package name and an action tag of "remove" or "install". Broadcasts without package data,
 * replacement broadcasts and any other action are ignored.
 */
package com.ucweb.master.appmanager.residual;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts ClearResidualService when a package is removed (leftover files) or newly installed
 * (obsolete APK files of it). Updates of an installed package start nothing.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An update sends a remove and an add that are both flagged as replacing; skipping both
        // keeps an update from looking like an uninstall followed by an install.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String actionType;
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            actionType = "remove";
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            actionType = "install";
        } else {
            return;
        }
        Intent service = new Intent(context, ClearResidualService.class);
        // The data is a package: URI, whose scheme-specific part is the bare package name.
        service.putExtra("packageName", intent.getData().getSchemeSpecificPart());
        service.putExtra("actionType", actionType);
        context.startService(service);
    }
}
