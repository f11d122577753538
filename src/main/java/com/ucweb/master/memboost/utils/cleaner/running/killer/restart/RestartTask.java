/*
 * Restarts each target package in compute and reports the start, each process and the end to the
 * owner's listener.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer.restart;

import android.app.ActivityManager;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;

import java.util.List;

final class RestartTask extends SimpleTask<List<RunningProcess>, RunningProcess, Void> {
    final RestartKiller owner;

    RestartTask(final RestartKiller owner) {
        this.owner = owner;
    }

    @Override
    protected final void onPreExecute() {
        if (owner.listener != null) {
            owner.listener.onStart();
        }
    }

    @Override
    protected final Void compute(final List<RunningProcess> processes) {
        final ActivityManager am = AppContext.getActivityManager();

        // killBackgroundProcesses is only available from API level 8 on
        final boolean killBackgroundSupported = SdkVersion.atLeast(8);
        // Cancellation is checked before each package, so a cancel takes effect before the next
        // package, not in the middle of one.
        for (final RunningProcess process : processes) {
            if (isCancelRequested()) {
                break;
            }
            // Progress is published before the package is restarted, so the listener hears about
            // each process as its kill begins.
            publishProgress(process);
            final String packageName = process.getPackageName();
            am.restartPackage(packageName);
            if (killBackgroundSupported) {
                am.killBackgroundProcesses(packageName);
            }
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(final RunningProcess progress) {
        if (owner.listener != null) {
            owner.listener.onProcessKilled(progress);
        }
    }

    @Override
    protected final void onPostExecute(final Void unused) {
        if (owner.listener != null) {
            owner.listener.onFinish();
        }
    }
}
