/*
 * Runs the force-stop kill as a chain of asynchronous callbacks. onPreExecute reports the start,
 * and doInBackground asks AppCleaner to force-stop every target package. It then looks up the pids
 * that remain and kills them with one root shell command. Each exit from the chain, whether
 * cancelled, empty or done, calls finish(null), and onPostExecute reports the end. The targets
 * field is shared between doInBackground and the pid callback, so it must be set before the lookup
 * runs.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer.forcestop;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.appcontrol.AppCleaner;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.pid.PidLookup;

import java.util.List;

final class ForceStopTask extends AsyncTask2<List<RunningProcess>, RunningProcess, Void> {

    List<RunningProcess> targets;
    final ForceStopKiller owner;
    Consumer<PidLookup> lookupCallback = new Consumer<PidLookup>() {
        @Override
        public final void accept(final PidLookup lookup) {
            // A missing lookup or a cancel request ends the task without running the shell.
            if (lookup == null || isCancelRequested()) {
                finish(null);
                return;
            }
            // Collect the pids of all targets and kill them in one root shell call
            String pids = "";
            for (final RunningProcess process : targets) {
                if (isCancelRequested()) {
                    finish(null);
                    return;
                }
                // Only each target's first pid is used as the key; the lookup returns the related
                // pids or null, and null adds nothing.
                final List<Integer> list = lookup.pidsFor(process.getFirstPid());
                if (list != null) {
                    for (final Integer pid : list) {
                        // Builds a space-separated list with a trailing space: pids 12 and 15 give
                        // "12 15 ", and the command becomes "kill -9 12 15 ".
                        pids = pids + pid + " ";
                    }
                }
            }
            // When no pids are found, the shell is skipped and the task finishes directly.
            if (!StringUtils.isBlank(pids)) {
                RootShell.runShell("kill -9 " + pids, false, new Consumer() {
                    @Override
                    public final void accept(final Object unused) {
                        finish(null);
                    }
                });
            } else {
                finish(null);
            }
        }
    };

    ForceStopTask(final ForceStopKiller owner) {
        this.owner = owner;
    }

    @Override
    protected final void onPreExecute() {
        if (owner.listener != null) {
            owner.listener.onStart();
        }
    }

    @Override
    protected final void doInBackground(final List<RunningProcess> processes) {
        this.targets = processes;
        // Runs only after AppCleaner answers, and checks for cancellation again at that point
        // because the force-stop may take time.
        final Runnable lookup = new Runnable() {
            @Override
            public final void run() {
                if (isCancelRequested()) {
                    finish(null);
                } else {
                    PidLookup.lookup(lookupCallback);
                }
            }
        };
        StringBuilder sb = new StringBuilder();
        // Packages are joined with commas, including a trailing one, e.g. "a,b,".
        for (RunningProcess process : processes) {
            sb.append(process.getPackageName()).append(",");
        }
        AppCleaner.forceStopPackage(sb.toString(), new Consumer<Boolean>() {
            @Override
            public void accept(final Boolean localFind) {
                // Either result goes on to the pid lookup.
                if (localFind) {
                    lookup.run();
                } else {
                    lookup.run();
                }
            }
        });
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
