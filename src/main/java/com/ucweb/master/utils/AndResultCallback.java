/*
 * Final step of the system-app install chain, run by SystemAppRemover. It merges the uctool
 * install result with the result of copying the app file into /system/app/ and reports one flag.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;

final class AndResultCallback implements Consumer<Boolean> {
    final SystemAppRemover outer;
    private final Consumer<Boolean> callback;
    private final Boolean previousResult;

    AndResultCallback(SystemAppRemover this$0, Consumer<Boolean> callback, Boolean previousResult) {
        this.outer = this$0;
        this.callback = callback;
        this.previousResult = previousResult;
    }

    @Override
    public final void accept(Boolean result) {
        // Both Booleans are unboxed here, so a null from either step throws NullPointerException
        // instead of reporting.
        this.callback.accept(previousResult && result);
    }
}
