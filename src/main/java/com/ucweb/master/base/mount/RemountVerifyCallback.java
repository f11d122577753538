/*
 * Gives the final answer after a remount attempt: true only if the newly read entry exists and now
 * lists the option, otherwise false; nothing is reported when no callback was given.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;

final class RemountVerifyCallback implements Consumer {
    private final String option;

    final RemountCommandCallback outer;
    private final Consumer callback;

    RemountVerifyCallback(RemountCommandCallback owner, Consumer callback, String option) {
        this.outer = owner;
        this.callback = callback;
        this.option = option;
    }

    @Override
    public final void accept(Object p) {
        final MountEntry entry = (MountEntry) p;
        if (callback != null) callback.accept(entry != null && entry.hasOption(option));
    }
}
