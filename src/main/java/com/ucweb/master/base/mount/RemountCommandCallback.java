/*
 * Runs after the remount commands finish: it ignores their status, reads the mount table again for
 * the same path, and passes the new entry to RemountVerifyCallback for the final answer.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;

final class RemountCommandCallback implements Consumer {
    final MountCheckCallback outer;

    private final String option;
    private final String path;
    private final Consumer callback;

    RemountCommandCallback(MountCheckCallback outer, String path, Consumer callback, String option) {
        this.outer = outer;
        this.path = path;
        this.callback = callback;
        this.option = option;
    }

    @Override
    public final void accept(Object p) {
        outer.owner.checkMountPoint(path, new RemountVerifyCallback(this, callback, option));
    }
}
