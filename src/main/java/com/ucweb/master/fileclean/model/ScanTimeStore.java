/*
 * Persistent ScanTimeData in data file "fcrdd". getFileName stamps and saves the current time.
 * getTimestamp returns the stored time, and first stamps it when the stored value is 0 or
 * negative.
 */
package com.ucweb.master.fileclean.model;

import com.ucweb.data.PersistentData;

@DataFile(name = "fcrdd")
final class ScanTimeStore extends PersistentData<ScanTimeData> {
    protected ScanTimeStore() {
        super(ScanTimeData.class);
        this.deferLoad();
    }

    final long getFileName() {
        long now = System.currentTimeMillis();
        this.getData().timestamp(now);
        this.save();
        return now;
    }

    public final long getTimestamp() {
        ScanTimeData data = this.getData();
        long timestamp = data.timestamp();
        if (timestamp <= 0L) {
            timestamp = this.getFileName();
        }

        return timestamp;
    }
}
