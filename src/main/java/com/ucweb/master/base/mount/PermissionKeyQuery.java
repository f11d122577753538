/*
 * One-method contract for an asynchronous mount-option check; the callback gets a Boolean outcome,
 * and the call returns the task.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;

/**
 * Makes sure the mount holding path carries the option ("rw" or "ro"), remounting it if needed.
 */
interface PermissionKeyQuery {
    AsyncTask2 ensureMountOption(String path, String option, Consumer<Boolean> callback);
}
