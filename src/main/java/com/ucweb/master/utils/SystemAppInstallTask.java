/*
 * Work step for PackageUtils.installAsSystemApp. On subscribe it runs the uctool install of
 * app.getSummary() into /system/app/, then lets SystemAppRemover copy the app file there and
 * report the combined result.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.mount.ResultSubscriber;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.model.AppItem;

final class SystemAppInstallTask implements ResultSubscriber<Boolean> {
    SystemAppInstallTask(AppItem app) {
        this.app = app;
    }

    private final AppItem app;

    @Override
    public final void subscribe(Consumer<Boolean> callback) {
        // The caller's consumer is reached only through this wrapper at the end of the chain.
        PassThroughCallback wrapped = new PassThroughCallback(this, callback);
        RootShell.runUctool("install " + app.getSummary() + " /system/app/", new SystemAppRemover(app, wrapped));
    }
}
