/*
 * Work step that PackageUtils.uninstallApp hands to RootShell.runPrivileged for enabled apps. On
 * subscribe it removes a file as root, then chains into ConfirmUninstallCallback and
 * UninstallResultCallback.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.mount.ResultSubscriber;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.model.AppItem;

final class DeleteAppTask implements ResultSubscriber<Boolean> {
    DeleteAppTask(String packageName, AppItem app) {
        this.packageName = packageName;
        this.app = app;
    }

    /**
     * Holds the path that uninstallApp passes in (the value of app.getVersionName()), not a
     * package name, and goes to removeFile as is.
     */
    private final String packageName;
    private final AppItem app;

    @Override
    public final void subscribe(Consumer<Boolean> input) {
        RootShell.removeFile(packageName, true, new ConfirmUninstallCallback(this, app, input));
    }
}
