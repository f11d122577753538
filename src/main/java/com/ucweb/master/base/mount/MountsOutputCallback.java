/*
 * Converts a shell status result into its output lines on success, or into null for any other
 * code, and passes it to MountListCallback.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;

final class MountsOutputCallback implements Consumer {
    private final Consumer callback;
    final RemountHelper owner;

    MountsOutputCallback(RemountHelper owner, Consumer callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void accept(Object p) {
        final StatusResult $status = (StatusResult) p;
        // Non-success codes such as TIMEOUT or NOT_FOUND all become null.
        final String[] value = $status.isSuccess() ? $status.output.split("\n") : null;

        callback.accept(value);
    }
}
