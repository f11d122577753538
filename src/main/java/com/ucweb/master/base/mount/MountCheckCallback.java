/*
 * Handles the mount entry found for a path. It reports false when there is no entry and true when
 * the entry already has the option; otherwise it runs remount commands, and their completion
 * starts a new check through RemountCommandCallback.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;

final class MountCheckCallback implements Consumer {
    final RemountHelper owner;

    private final String option;
    private final Consumer callback;
    private final String path;

    MountCheckCallback(RemountHelper owner, Consumer callback, String option, String path) {
        this.owner = owner;
        this.callback = callback;
        this.option = option;
        this.path = path;
    }

    @Override
    public final void accept(Object p) {
        final MountEntry entry = (MountEntry) p;
        if (entry == null) {
            if (callback != null) callback.accept(false);
        } else if (entry.hasOption(option)) {
            if (callback != null) callback.accept(true);
        } else { // option missing: try several remount commands, then check again
            // Joins option, device and mount point, for example "rw /dev/block/sda1 /system", so
            // that a command reads "mount -o remount,rw /dev/block/sda1 /system".
            final String mountOptions = new StringBuilder(String.valueOf(option))
                    .append(" ").append(entry.device).append(" ").append(entry.mountPoint)
                    .toString();
            // Four command variants go to the shell as one newline-separated input; their exit
            // status is not checked here, because the result is judged by reading the mounts
            // again.
            final String commands = new StringBuilder(String.valueOf(RootShell.getUctoolCommand()))
                    .append(" mount -o remount,").append(mountOptions).append("\n")
                    .append("toolbox mount -o remount,").append(mountOptions).append("\n")
                    .append("mount -o remount,").append(mountOptions).append("\n")
                    .append("/system/bin/toolbox mount -o remount,").append(mountOptions)
                    .toString();
            owner.shell.executeForStatus(commands, new RemountCommandCallback(this, path, callback, option));
        }
    }
}
