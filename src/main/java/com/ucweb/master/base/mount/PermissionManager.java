/*
 * Wraps root shell access. queryPermission() queues a command on a single-thread executor. exec()
 * starts a fresh su process, writes the command and then exit to its stdin, drains stdout and
 * stderr on two extra threads and waits up to 60 seconds; the result reaches the callback in
 * AsyncTask2's post-execute step. testRoot() only reads the stored root flag. gainRoot() runs id
 * through su and stores whether the output shows uid=0; while the app is in the background it
 * falls back to testRoot(), so su is not started there.
 */
package com.ucweb.master.base.mount;

import android.util.Log;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.base.root.SystemRootPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs shell commands as root through the su binary, one su process per command, one command at a
 * time. Every answer is delivered asynchronously, like a task result.
 */
public final class PermissionManager {
    private static final String TAG = "PermissionManager";
    /** The su binary to run; the system property "uclean.su" names another one (default "su"). */
    public static final String SU_PROPERTY = "uclean.su";
    private static final long TIMEOUT_SECONDS = 60;
    /**
     * A single thread, so commands run strictly one after another, and a hung su delays later
     * commands by up to the timeout.
     */
    private static final Executor SHELL_EXECUTOR = Executors.newSingleThreadExecutor();

    /** Key 0 of the lifecycle hint: the app is in front, so su may ask the user. */
    private volatile boolean foreground = true;

    private PermissionManager() {
    }

    static String getSuBinary() {
        return System.getProperty(SU_PROPERTY, "su");
    }

    public final void dispatchEvent(PooledMap hint) {
        foreground = PooledMap.takeValue(hint, 0, foreground);
    }

    /** Answers 1 when root was granted before, 0 otherwise, without asking su. */
    public final void testRoot(final StatusListener listener) {
        new AsyncTask2<Void, Void, Integer>(SHELL_EXECUTOR) {
            @Override
            protected void doInBackground(Void nil) {
                // Reads only the stored flag, so su is never started here.
                finish(InstanceCache.getInstance(SystemRootPrefs.class).isRooted() ? 1 : 0);
            }

            @Override
            protected void onPostExecute(Integer code) {
                listener.onStatus(code);
            }
        }.execute();
    }

    /** Asks su for root (while the app is in front) and stores the answer; 1 means granted. */
    public final void gainRoot(final StatusListener listener) {
        if (!foreground) {
            testRoot(listener);
            return;
        }
        queryPermission("id", true, new Consumer<StatusResult>() {
            @Override
            public void accept(StatusResult status) {
                // Requires success and uid=0 in id's output; any other answer is stored as not
                // rooted and replaces an earlier grant.
                boolean granted = status.isSuccess() && status.output.contains("uid=0");
                InstanceCache.getInstance(SystemRootPrefs.class).setRooted(granted);
                listener.onStatus(granted ? 1 : 0);
            }
        });
    }

    public final AsyncTask2 queryPermission(String command, final boolean log, final Consumer<StatusResult> callback) {
        return new AsyncTask2<String, Void, StatusResult>(SHELL_EXECUTOR) {
            @Override
            protected void doInBackground(String cmd) {
                StatusResult result = exec(cmd);
                if (log) {
                    Log.d(TAG, cmd + " -> " + result.code + " " + result.output + " " + result.error);
                }
                finish(result);
            }

            @Override
            protected void onPostExecute(StatusResult result) {
                // A null result or a null callback is skipped, so callers may pass a null callback
                // when they do not need the answer.
                if (result != null && callback != null) {
                    callback.accept(result);
                }
            }
        }.execute(command);
    }

    /** Feeds the command to su's shell; a missing su gives 127, a command past the timeout TIMEOUT. */
    static StatusResult exec(String command) {
        Process process;
        try {
            // Started without arguments, su runs a shell that reads its commands from stdin.
            process = new ProcessBuilder(getSuBinary()).start();
        } catch (IOException e) {
            return new StatusResult(StatusListener.NOT_FOUND, "", String.valueOf(e.getMessage()));
        }
        // Both streams are drained at the same time and before waiting; otherwise a full pipe
        // buffer could block su and turn a command with a lot of output into a timeout.
        FutureTask<String> output = readAll(process.getInputStream());
        FutureTask<String> error = readAll(process.getErrorStream());
        try (OutputStream stdin = process.getOutputStream()) {
            // The trailing exit ends su's shell after the one command; closing stdin through
            // try-with-resources also gives the shell end of input.
            stdin.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // su refused and closed its input before reading the command
        }
        try {
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroy();
                return new StatusResult(StatusListener.TIMEOUT, "", "");
            }
            // get() blocks until each reader reaches end of stream; the exit code is su's own,
            // which after a bare exit is the status of the shell's last command.
            return new StatusResult(process.exitValue(), output.get(), error.get());
        } catch (Exception e) {
            process.destroy();
            // Interruption and a failed reader both end up here and give UNKNOWN.
            return StatusResult.UNKNOWN;
        }
    }

    /** Reads the stream to its end on a thread of its own; the text loses its trailing newline. */
    private static FutureTask<String> readAll(final InputStream in) {
        FutureTask<String> task = new FutureTask<>(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8");
            // Drops only one trailing newline: "uid=0(root)\n" becomes "uid=0(root)", and "a\n\n"
            // becomes "a\n".
            return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        });
        // Each call starts its own thread named TAG; the FutureTask carries either the text or the
        // read's exception to get().
        new Thread(task, TAG).start();
        return task;
    }
}
