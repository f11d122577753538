/*
 * Runs after DeleteAppTask's root file removal reports. It issues a pm uninstall for the app and
 * passes the removal outcome to UninstallResultCallback, which combines it with the uninstall
 * outcome.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.model.AppItem;

final class ConfirmUninstallCallback implements Consumer<Boolean> {
    final DeleteAppTask outer;
    private final AppItem app;
    private final Consumer<Boolean> callback;

    ConfirmUninstallCallback(DeleteAppTask this$1, AppItem app, Consumer<Boolean> callback) {
        outer = this$1;
        this.app = app;
        this.callback = callback;
    }

    @Override
    public final void accept(Boolean input) {
        // confirmed holds the file-removal result; pm uninstall runs whether that result was true
        // or false.
        Boolean confirmed = input;
        RootShell.runPmCommand((new StringBuilder("uninstall ")).append(app.getAppName()).toString(), true, new UninstallResultCallback(this, callback, confirmed));
    }
}
