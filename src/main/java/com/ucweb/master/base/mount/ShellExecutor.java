/*
 * Runs shell commands asynchronously and delivers either a string or a StatusResult with exit
 * code, output and error.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;

public interface ShellExecutor {
    AsyncTask2 execute(String command, Consumer<String> callback);
    AsyncTask2 executeForStatus(String command, Consumer<StatusResult> callback);
}
