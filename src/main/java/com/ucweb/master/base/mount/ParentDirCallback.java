/*
 * Takes the shell's answer for the task's current mount point and stores it, or else the parent
 * directory, then restarts the task's lookup.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;

import java.io.File;

final class ParentDirCallback implements Consumer {
    final MountRemountTask task;

    ParentDirCallback(MountRemountTask task) {
        this.task = task;
    }

    @Override
    public final void accept(Object p) {
        final String $path = (String) p;
                    
        task.mountPoint = $path == null ? new File(task.mountPoint).getParent() : $path;
        task.run();
    }
}
