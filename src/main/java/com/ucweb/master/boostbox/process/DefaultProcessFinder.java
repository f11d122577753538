package com.ucweb.master.boostbox.process;

import com.ucweb.base.AppContext;
import com.ucweb.master.utils.ProcessMemoryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Picks service-hosting packages until their reclaimable memory covers the gap between free memory
 * and the target.
 */
public final class DefaultProcessFinder implements ProcessFinder {
    private long availableMemory;
    private ProcessScanner<RunningProcess> scanner;
    private HashSet<String> whitelist;

    /**
     * Packages in this set are never selected, and this app's own package is always included.
     */
    public DefaultProcessFinder() {
        this.whitelist = new HashSet();
        this.whitelist.add(AppContext.getAppContext().getPackageName());
        this.whitelist.add("android.process.acore");
        this.whitelist.add("android.process.media");
        this.whitelist.add("com.android.browser");
        this.whitelist.add("com.android.chrome");
        this.whitelist.add("com.opera.browser");
        this.whitelist.add("org.mozilla.firefox");
        this.whitelist.add("org.mozilla.firefox_beta");
        this.whitelist.add("com.sec.android.app.sbrowser");
        this.whitelist.add("com.baidu.browser.apps");
        this.whitelist.add("com.ijinshan.browser");
        this.whitelist.add("com.UCMobile");
        this.whitelist.add("com.uc.browser.hd");
        this.whitelist.add("com.tencent.mtt");
    }

    @Override
    public final List<RunningProcess> selectProcesses(String packageToClean) {
        long availableMemory = ProcessMemoryUtils.getAvailableMemory();
        this.availableMemory = ProcessMemoryUtils.getLowMemoryKillerThreshold();
        // Aim for 105 MB of free memory above the threshold
        long targetReclaim = 110100480 + this.availableMemory;
        // For example, a 50 MB threshold gives a 155 MB target. With 200 MB free that target is
        // already met, so null is returned.
        if (availableMemory > targetReclaim) {
            return null;
        }
        // This is now the amount still to reclaim. A 155 MB target with 100 MB free leaves 55 MB.
        targetReclaim -= availableMemory;
        this.scanner = new ProcessScanner(RunningProcess.class);
        List<RunningProcess> processes = this.scanner.scan();
        // Highest minLevel comes first, then largest totalMemory, so those are taken first.
        Collections.sort(processes, new LevelComparator(this));
        // The package being cleaned for is never selected itself.
        this.whitelist.add(packageToClean);
        List<RunningProcess> selected = new ArrayList();
        long selectedMem = 0;
        Iterator<RunningProcess> it = processes.iterator();
        while (it.hasNext()) {
            RunningProcess p = (RunningProcess) it.next();
            String pkgName = p.getPackageName();
            // Only service packages outside the whitelist with some reclaimable memory are
            // selected here; the other packages stay for the second pass.
            if (this.whitelist.contains(pkgName)) {
                it.remove();
            } else if (p.isService && p.reclaimableMemory > 0) {
                selected.add(p);
                selectedMem += p.reclaimableMemory;
                it.remove();
                // Stops as soon as the running sum covers the target.
                if (selectedMem >= targetReclaim) {
                    return selected;
                }
            }
        }
        if (selectedMem >= targetReclaim) {
            return selected;
        }
        Collections.sort(processes, new EfficiencyComparator(this));
        for (RunningProcess p : processes) {
            if (p.minLevel >= 9 && p.reclaimableMemory > 0) {
                selected.add(p);
                selectedMem += p.reclaimableMemory;
                if (selectedMem >= targetReclaim) {
                    return selected;
                }
            }
        }
        return selected;
    }
}
