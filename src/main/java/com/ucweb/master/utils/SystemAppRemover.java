/*
 * Second step of the system-app install: after the uctool install reports, it copies the file at
 * app.getPath() into /system/app/ when that file exists.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.model.AppItem;

import java.io.File;

final class SystemAppRemover implements Consumer<Boolean> {
    SystemAppRemover(AppItem app, Consumer<Boolean> callback) {
        this.app = app;
        this.callback = callback;
    }

    private final AppItem app;
    private final Consumer<Boolean> callback;

    @Override
    public final void accept(Boolean input) {
        Boolean previousResult = input;
        String path = app.getPath();
        // A missing file skips the copy and passes the install result on alone. Otherwise
        // AndResultCallback reports true only when both steps succeeded.
        if (!(new File(path)).exists()) {
            callback.accept(previousResult);
        } else {
            RootShell.copyBinary(path, "/system/app/", false, true, true, new AndResultCallback(this, callback, previousResult));
        }
    }
}
