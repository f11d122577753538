/*
 * Collects one package-size result from the platform's asynchronous stats callback and lets the
 * caller block for it. One cycle is: pass the observer to getPackageSizeInfo, then awaitResult,
 * then getTotalSize, then reset.
 */
package com.ucweb.master.utils;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.CountDownLatch;

public final class PackageStatsObserver extends IPackageStatsObserver.Stub {
    public final long getTotalSize() {
        return totalSize;
    }

    @Override
    public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
        // The total is cache plus code plus data. A null stats object adds nothing but still
        // releases the waiter.
        if (packageStats != null) {
            totalSize += packageStats.cacheSize;
            totalSize += packageStats.codeSize + packageStats.dataSize;
        }
        latch.countDown();
    }

    // Blocks until onGetStatsCompleted has been called
    public final void awaitResult() {
        try {
            // If the wait is interrupted, this returns without the result and leaves the total as
            // summed so far.
            latch.await();
        } catch (Exception e) {
        }
    }

    public final void reset() {
        totalSize = 0L;
        // A latch that has reached zero stays open, so each query needs a fresh one or the next
        // await returns at once.
        latch = new CountDownLatch(1);
    }

    private CountDownLatch latch = new CountDownLatch(1);
    private long totalSize;
}
