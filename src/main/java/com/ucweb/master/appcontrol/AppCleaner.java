/*
 * Runs privileged app actions by building a shell command that starts a RemoteTools class from a
 * jar in the app files directory, then passing it to RootShell. Each public method sends its
 * action name and package name through buildCommand, which quotes the package and adds the shared
 * launch prefix, and turns the shell's StatusResult into a Boolean for the callback.
 */
package com.ucweb.master.appcontrol;

import android.text.TextUtils;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.platform.FileUtils;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.base.mount.StatusResult;

import java.io.File;

public final class AppCleaner {

    /**
     * Fixed once, when the class loads, from the files directory at that moment.
     */
    private static final String jarPath = new StringBuilder()
            .append(FileUtils.filesDir)
            .append(File.separator)
            .append("RemoteTools.jar")
            .toString();

    // Shell prefix that launches the RemoteTools helper; built once on first use
    private static String command = "";

    private static String buildCommand(String action, String arg) {
        if (TextUtils.isEmpty(command)) {
            final StringBuilder exec = new StringBuilder();
            exec.append("export CLASSPATH=").append(jarPath);
            // This library-path export joins the classpath export only on API 14 and above.
            if (SdkVersion.atLeast(14)) {
                exec.append(" LD_LIBRARY_PATH=/vendor/lib:/system/lib");
            }
            exec.append(StringUtils.lineSeparator);
            exec.append("app_process ").append(FileUtils.filesDir)
                    .append(" com.ucweb.master.remotetools.RemoteTools ");
            command = exec.toString();
        }
        // Example: action cleanAppCache with package com.a gives the prefix, then cleanAppCache
        // 'com.a' &, so the helper runs in the shell's background.
        return StringUtils.concat(command, action, " ", shellQuote(arg), " &");
    }

    private static String shellQuote(String arg) {
        if (arg == null) {
            return null;
        }
        // Each single quote becomes '\'' so the whole argument stays one shell word: it's turns
        // into 'it'\''s'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public static AsyncTask2 forceStopPackage(String packageName, final Consumer<Boolean> callback) {
        return RootShell.runShell(buildCommand("forceStopPackage", packageName), true,
                new Consumer<StatusResult>() {
            @Override
            public void accept(StatusResult result) {
                callback.accept(result.isSuccess());
            }
        });
    }

    public static AsyncTask2 cleanAppCache(String packageName, final Consumer<Boolean> callback) {
        return RootShell.runShell(buildCommand("cleanAppCache", packageName), true,
                new Consumer<StatusResult>() {
            @Override
            public void accept(StatusResult result) {
                if (callback != null) {
                    callback.accept(result.isSuccess());
                }
            }
        });
    }
}
