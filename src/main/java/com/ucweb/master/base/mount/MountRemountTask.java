/*
 * Finds the entry whose mount point exactly equals the current path, moving up toward the root
 * until an entry matches or the path runs out.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;

import java.util.List;

final class MountRemountTask {
    final RemountHelper owner;
    String mountPoint;

    private final List<MountEntry> entries;
    private final Consumer<MountEntry> callback;

    public MountRemountTask(RemountHelper owner, List entries, String mountPoint, Consumer callback) {
        this.owner = owner;
        this.entries = entries;
        this.mountPoint = mountPoint;
        this.callback = callback;
    }

    public final void run() {
        // File.getParent of "/" is null, so the climb ends there with a null result; for example
        // "/system/app" moves up to "/system" if that is listed.
        if (mountPoint != null) {
            MountEntry entry = null;
            for (final MountEntry $item : entries) {
                if (mountPoint.equals($item.mountPoint.toString())) {
                    entry = $item;
                    break;
                }
            }

            if (entry != null) {
                callback.accept(entry);
            } else {
                // ParentDirCallback replaces the path with the shell's answer, or with its parent
                // if there is none, and then calls run again.
                owner.shell.execute(mountPoint, new ParentDirCallback(this));
            }
        } else {
            callback.accept(null);
        }
    }
}
