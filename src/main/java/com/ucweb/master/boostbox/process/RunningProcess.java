package com.ucweb.master.boostbox.process;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;

import com.ucweb.master.utils.ProcessMemoryUtils;

import java.util.ArrayList;

/**
 * Collects every pid of one package. pids, memories and levels are parallel lists with one entry
 * per distinct pid.
 */
public class RunningProcess extends ProcessRecord {
    public int restartCount;
    public ArrayList<Integer> pids;
    public ArrayList<Integer> levels;
    public ArrayList<Long> memories;
    public boolean isService;
    public int minLevel;
    public long totalMemory;
    public long reclaimableMemory;

    public RunningProcess() {
        // Starting at MAX_VALUE lets the first level seen become the minimum. It stays MAX_VALUE
        // if no pid is added.
        this.minLevel = Integer.MAX_VALUE;
        this.pids = new ArrayList();
        this.levels = new ArrayList();
        this.memories = new ArrayList();
    }

    @Override
    public final ProcessRecord attachProcess(RunningAppProcessInfo info) {
        addPid(info.pid);
        return this;
    }

    @Override
    public final ProcessRecord attachService(RunningServiceInfo info) {
        this.isService = true;
        addPid(info.pid);
        return this;
    }

    @Override
    public final ProcessRecord recordProcess(RunningAppProcessInfo info) {
        super.recordProcess(info);
        addPid(info.pid);
        return this;
    }

    @Override
    public final ProcessRecord recordService(RunningServiceInfo info) {
        super.recordService(info);
        this.isService = true;
        addPid(info.pid);
        // Counts services that are started or restarting. A higher count lowers the weight in
        // EfficiencyComparator.
        if (info.started || info.restarting != 0) {
            this.restartCount++;
        }
        return this;
    }

    private void addPid(int pid) {
        // Each pid is measured once, so a process hosting several services adds to totalMemory
        // only once.
        if (!this.pids.contains(Integer.valueOf(pid))) {
            this.pids.add(Integer.valueOf(pid));
            long recordedMemory = ProcessMemoryUtils.getProcessPssBytes(pid);
            this.memories.add(Long.valueOf(recordedMemory));
            this.totalMemory += recordedMemory;
            int oomAdj = ProcessMemoryUtils.getOomAdj(pid);
            this.levels.add(Integer.valueOf(oomAdj));
            // Only pids at level 5 or above add to reclaimableMemory, while every pid adds to
            // totalMemory.
            if (oomAdj >= 5) {
                this.reclaimableMemory += recordedMemory;
            }
            if (oomAdj < this.minLevel) {
                this.minLevel = oomAdj;
            }
        }
    }
}
