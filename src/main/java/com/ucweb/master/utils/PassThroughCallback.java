/*
 * Forwards the system-app install chain's final Boolean unchanged to the consumer given to
 * SystemAppInstallTask.subscribe.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;

final class PassThroughCallback implements Consumer<Boolean> {
    final SystemAppInstallTask outer;
    private final Consumer<Boolean> callback;

    PassThroughCallback(SystemAppInstallTask this$0, Consumer<Boolean> callback) {
        outer = this$0;
        this.callback = callback;
    }

    @Override
    public final void accept(Boolean result) {
        callback.accept(result);
    }
}
