/*
 * Checks that a path's mount has an option. ensureMountOption normalizes the input and calls
 * checkMountPoint, which reads /proc/mounts through the shell and chains MountsOutputCallback,
 * MountListCallback and MountRemountTask to find the entry; the shell field is shared with those
 * classes for follow-up commands.
 */
package com.ucweb.master.base.mount;

import android.annotation.SuppressLint;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;

final class RemountHelper implements PermissionKeyQuery {
    private final PathResolver resolver;
    final ShellExecutor shell;

    public RemountHelper(ShellExecutor shell, PathResolver resolver) {
        this.shell = shell;
        this.resolver = resolver;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public final AsyncTask2 ensureMountOption(String path, String key, Consumer<Boolean> callback) {
        // Drops one trailing slash so that "/system/" matches the "/system" mount point; "/" stays
        // as it is.
        if (path.endsWith("/") && !path.equals("/")) {
            path = path.substring(0, path.lastIndexOf("/"));
        }

        // "RW" is checked as "rw", using the default locale.
        final String option = key.toLowerCase();
        return checkMountPoint(path, new MountCheckCallback(this, callback, option, path));
    }

    final AsyncTask2 checkMountPoint(String path, Consumer<MountEntry> callback) {
        final AsyncTask2 task;
        final String mountPoint = resolver.resolve(path);
        if (mountPoint == null) { // path could not be resolved
            // In this case the callback runs synchronously, before the empty task is returned.
            callback.accept(null);
            task = AsyncTask2.emptyTask;
        } else {
            final Consumer<String[]> listCallback = new MountListCallback(this, callback, mountPoint);
            final Consumer<StatusResult> statusCallback = new MountsOutputCallback(this, listCallback);
            task = shell.executeForStatus("cat /proc/mounts", statusCallback);
        }
        return task;
    }
}
