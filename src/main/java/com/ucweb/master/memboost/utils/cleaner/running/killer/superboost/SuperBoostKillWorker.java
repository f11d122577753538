/*
 * Runs the first phase of a boost off the main thread and hands the rest to an automated
 * force-stop flow. compute walks the given processes and stops apps that declare no receivers
 * directly through ActivityManager. It puts every other app into the owner's killedItems, then
 * checks which directly stopped apps still run. onPostExecute either reports onFinish at once or,
 * when killedItems is non-empty, starts ForceStopExecutor with the package list, takes a wake lock
 * and shows the progress mask. All state is shared through the SuperBoostKiller owner.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer.superboost;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.master.base.androidsettings.auto.AutoExecutorClient;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.executor.ForceStopExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class SuperBoostKillWorker extends SimpleTask {
    /**
     * Back reference through which both phases read and write the killer's cancelled flag,
     * listener, killedItems, wake lock and mask objects.
     */
    final SuperBoostKiller owner;

    SuperBoostKillWorker(SuperBoostKiller owner) {
        this.owner = owner;
    }

    @Override
    protected final Object compute(Object param) {
        // The parameter must be the list passed to execute by SuperBoostKiller.kill; a null list
        // would throw at isEmpty.
        List<RunningProcess> processes = (List<RunningProcess>) param;
        // An empty list does no work and fires no onStart. onPostExecute still reports
        // onFinish if a listener is set.
        if (!processes.isEmpty()) {
            if (this.owner.listener != null) {
                this.owner.listener.onStart();
            }
            ActivityManager activityManager = AppContext.getActivityManager();
            PackageManager packageManager = AppContext.getPackageManager();
            ArrayList<RunningProcess> directKills = new ArrayList<>();
            // Checked once before the loop, so killBackgroundProcesses is only called when
            // SdkVersion.atLeast(8) holds.
            boolean canKillBackground = SdkVersion.atLeast(8);
            for (RunningProcess process : processes) {
                // SuperBoostKiller.startKill sets cancelled. The flag is polled before each
                // package, so a cancel stops the loop between items and leaves killedItems partly
                // filled.
                if (this.owner.cancelled) {
                    return null;
                }
                String packageName = process.getPackageName();
                // Settings is never processed here; onPostExecute appends it to the package list
                // instead.
                if (packageName.equals("com.android.settings")) continue;
                boolean hasReceivers = true;
                try {
                    // The package is parsed again from its installed source path. hasReceivers
                    // becomes false only when that parse succeeds and reports no receivers; a null
                    // result keeps it true.
                    PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(
                            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).sourceDir, 2);
                    if (packageArchiveInfo != null && packageArchiveInfo.receivers == null) {
                        hasReceivers = false;
                    } else {
                        hasReceivers = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // unresolvable packages go through the force-stop flow
                }
                if (!hasReceivers) {
                    // apps without receivers are stopped directly
                    directKills.add(process);
                    // Both calls target the whole package and neither result is checked, which is
                    // why the running-state scan below follows.
                    activityManager.restartPackage(packageName);
                    if (canKillBackground) {
                        activityManager.killBackgroundProcesses(packageName);
                    }
                    continue;
                }
                // Every package that has receivers, or whose lookup threw, is queued for the
                // automated force-stop flow.
                this.owner.killedItems.add(process);
            }
            if (!directKills.isEmpty()) {
                Set<String> runningPackages = new HashSet<>();
                // Only the first entry of each process's pkgList is recorded, so a package listed
                // later in a shared process is not seen as running.
                for (ActivityManager.RunningAppProcessInfo info : AppContext.getActivityManager().getRunningAppProcesses()) {
                    if (this.owner.cancelled) {
                        return null;
                    }
                    runningPackages.add(info.pkgList[0]);
                }
                // Integer.MAX_VALUE asks for every running service, and each service's package
                // counts as running.
                for (ActivityManager.RunningServiceInfo info : AppContext.getActivityManager().getRunningServices(Integer.MAX_VALUE)) {
                    if (this.owner.cancelled) {
                        return null;
                    }
                    runningPackages.add(info.service.getPackageName());
                }
                // the first directly stopped app that is still running is handed to the force-stop flow
                for (RunningProcess process : directKills) {
                    if (this.owner.cancelled) {
                        return null;
                    }
                    if (runningPackages.remove(process.getPackageName())) {
                        this.owner.killedItems.add(process);
                        return null;
                    }
                }
            }
            return null;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A non-empty killedItems means the force-stop flow takes over and onFinish is left to the
        // killer's messageListener; only an empty result reports onFinish here.
        if (!this.owner.killedItems.isEmpty()) {
            final ArrayList<String> packages = new ArrayList<String>();
            for (RunningProcess process : this.owner.killedItems) {
                packages.add(process.getPackageName());
            }
            // The settings package always goes last, after every queued package.
            packages.add("com.android.settings");
            // Subscribing, opening ForceStopExecutor and sending the start message wait until the
            // AutoExecutorClient instance is ready. Subscribing first lets messageListener receive
            // the executor's progress and finish messages.
            InstanceCache.getInstance(AutoExecutorClient.class).runWhenReady(new Runnable() {

                @Override
                public final void run() {
                    AutoExecutorClient client = InstanceCache.getInstance(AutoExecutorClient.class);
                    client.subscribeTagged(ForceStopExecutor.class.getName(), SuperBoostKillWorker.this.owner.messageListener);
                    client.requestOpenClass(ForceStopExecutor.class.getName());
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("packages", packages);
                    SuperBoostKillWorker.this.owner.messageListener.sendMessage(30001, 0, bundle);
                }
            });
            // Stored on the killer so releaseResources can release it when the flow finishes or is
            // cancelled.
            this.owner.wakeLock = ((PowerManager)AppContext.getSystemService("power")).newWakeLock(6, "UClean");
            this.owner.wakeLock.acquire();
            // The mask starts at the first queued item; messageListener advances it on each
            // progress message.
            this.owner.maskView.setParams(this.owner.killedItems);
            if (this.owner.maskWindow != null) {
                this.owner.maskWindow.show();
                return;
            }
            return;
        }
        if (this.owner.listener != null) {
            this.owner.listener.onFinish();
            return;
        }
    }

}
