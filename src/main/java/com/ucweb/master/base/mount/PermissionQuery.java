/*
 * Contract for an asynchronous lookup by key; the callback gets a Boolean, and the call returns
 * the pending task.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;

/**
 * Looks up one tool by name; the callback gets whether it was found.
 */
interface PermissionQuery {
    AsyncTask2 requestPermission(String key, Consumer<Boolean> callback);
}
