/*
 * Final step of the root uninstall chain: reports true only when both the earlier file removal and
 * pm uninstall succeeded.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;

final class UninstallResultCallback implements Consumer<Boolean> {
    UninstallResultCallback(ConfirmUninstallCallback this$1, Consumer<Boolean> callback, Boolean previousResult) {
        outer = this$1;
        this.callback = callback;
        confirmed = previousResult;
    }

    final ConfirmUninstallCallback outer;
    private final Consumer<Boolean> callback;
    private final Boolean confirmed;

    @Override
    public final void accept(Boolean result) {
        // A null Boolean from either step is unboxed here and throws NullPointerException.
        callback.accept(confirmed && result);
    }
}
