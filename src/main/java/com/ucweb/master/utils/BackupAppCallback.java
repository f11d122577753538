/*
 * Second step of PackageUtils.backupApp. Once the first copy into BackupConfig.backupPath reports,
 * it copies the file at app.getPath() there too and hands both results to CombinedResultCallback.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.BackupConfig;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.model.AppItem;

final class BackupAppCallback implements Consumer<Boolean> {
    BackupAppCallback(AppItem app, Consumer<Boolean> callback) {
        this.app = app;
        this.callback = callback;
    }

    private final AppItem app;
    private final Consumer<Boolean> callback;

    @Override
    public final void accept(Boolean input) {
        Boolean previousResult = input;
        // The first result is only carried along, so the second copy runs even when the first one
        // failed.
        RootShell.copyBinary(app.getPath(), BackupConfig.backupPath, false, true, false, new CombinedResultCallback(this, callback, previousResult));
    }
}
