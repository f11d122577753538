/*
 * Turns the lines of the mount table into MountEntry objects and passes them to MountRemountTask,
 * which finds the entry for the target mount point; when nothing could be parsed it reports null
 * instead.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;
import com.ucweb.base.platform.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class MountListCallback implements Consumer<String[]> {
    private final String mountPoint;

    final RemountHelper owner;
    private final Consumer callback;

    MountListCallback(RemountHelper owner, Consumer callback, String mountPoint) {
        this.owner = owner;
        this.callback = callback;
        this.mountPoint = mountPoint;
    }

    @Override
    public final void accept(String[] mounts) {
        List<MountEntry> list;
        if (mounts != null) {
            list = new ArrayList<>();
            for (String lines : mounts) {
                if (StringUtils.isBlank(lines)) continue;

                // Splits on runs of spaces; lines with fewer than four fields are skipped, and any
                // fields after the options are ignored.
                final String[] parts = lines.split(" +");
                if (parts.length > 3) { // device mountPoint fileSystem options
                    list.add(new MountEntry(parts[0], parts[1], parts[2], parts[3]));
                }
            }
        } else {
            list = null;
        }

        // A failed read (null input) and an output with no usable lines both give null to the
        // callback.
        if (list == null || list.size() == 0) {
            callback.accept(null);
        } else {
            new MountRemountTask(owner, list, mountPoint, callback).run();
        }
    }
}
