/*
 * Records the daily alive event and then hands off to the server sync. upload fetches the shared
 * UserEventFile, subscribes recorder to its load signal, triggers loading when needed and starts
 * FetchManager. recorder runs once per upload: it prunes events against the last upload time from
 * StatisticPrefs, appends the alive record and saves.
 */
package com.ucweb.master.statistic.upload;

import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.server.FetchManager;
import com.ucweb.master.statistic.StatisticPrefs;
import com.ucweb.master.statistic.UserEventFile;
import com.ucweb.net.events.EventRecord;

import java.util.Iterator;
import java.util.List;

/**
 * Daily statistics. Adds the day's alive event to the user event file, drops the events that the
 * last upload already took, and starts the server sync, whose last step uploads the file.
 */
public final class StatisticUploader {

    /** Event type of the daily alive record. */
    static final int EVENT_ALIVE = 1;

    /** The file upload() subscribed to: after state 6, InstanceCache hands out a new, unloaded one. */
    private UserEventFile file;

    /** Held here because the load signal keeps its subscribers weakly. */
    private final Subscriber recorder = new Subscriber() {
        @Override
        public final void run() {
            // Unsubscribes first, so later load signals on this file do not append more alive
            // events.
            file.getListener().remove(this);
            long uploadTime = InstanceCache.getInstance(StatisticPrefs.class).getUploadTime();
            List<EventRecord> events = file.getData().events();
            for (Iterator<EventRecord> it = events.iterator(); it.hasNext();) {
                // The bound is inclusive: with an upload time of 1000, events logged at 900 and
                // 1000 are dropped and one at 1100 stays.
                if (it.next().getLogTime() <= uploadTime) {
                    it.remove();
                }
            }
            EventRecord alive = new EventRecord();
            alive.setEventType(EVENT_ALIVE);
            alive.setLogTime(System.currentTimeMillis());
            events.add(alive);
            // A single save covers both the pruning and the new record.
            file.save();
        }
    };

    private StatisticUploader() {
    }

    public final void upload() {
        // Fetched again on each call, because the cached instance can differ between calls.
        file = InstanceCache.getInstance(UserEventFile.class);
        // Runs the recorder at once when the file is already loaded.
        file.getListener().add(recorder);
        if (!file.isLoaded()) {
            file.load();
        }
        // Started now, in front: after state 6 the scheduler drops its steps, and the stalled chain
        // would ignore the next start.
        InstanceCache.getInstance(FetchManager.class).start();
    }
}
