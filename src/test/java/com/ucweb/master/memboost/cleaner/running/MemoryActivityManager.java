/*
 * Robolectric shadow that supplies per-process memory figures. process records a pid's PSS in a
 * static map and builds the RunningAppProcessInfo that a test passes to setProcesses.
 * getProcessMemoryInfo reads the same map back when the app asks for memory data.
 */
package com.ucweb.master.memboost.cleaner.running;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/** Robolectric's ActivityManager has no per-process memory figures; this one gives each registered pid its PSS. */
@Implements(ActivityManager.class)
public class MemoryActivityManager extends ShadowActivityManager {
    /**
     * Static and never cleared, so entries persist across tests in the same JVM. Tests keep them
     * apart by using distinct pids.
     */
    static final Map<Integer, Integer> pssKb = new HashMap<>();

    /** A running app process; pids above the kernel's pid_max, so that no process of this machine has them. */
    public static RunningAppProcessInfo process(String pkg, int pid, int pssKb) {
        MemoryActivityManager.pssKb.put(pid, pssKb);
        return new RunningAppProcessInfo(pkg, pid, new String[] {pkg});
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // The result has one entry per requested pid, in the same order.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Only dalvikPss is filled and every other field stays 0. A pid that was never
            // registered, such as the test's own, gets 0.
            infos[i].dalvikPss = pssKb.getOrDefault(pids[i], 0);
        }
        return infos;
    }
}
