package com.ucweb.master.statistic;

import com.ucweb.data.SerializableData;
import com.ucweb.net.events.EventRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * global user event storage
 *
 */
public class UserEventStore extends SerializableData {

    /**
     * event record list
     *
     * @see com.ucweb.net.events.EventRecord
     */
    List<EventRecord> events;

    @Override
    protected int version() {
        return 0;
    }

    /**
     * get the event list
     *
     * @return EventRecord list
     */
    public List<EventRecord> events() {
        // The list is created on first access, so callers never get null and can add to the
        // returned list directly.
        if (events == null) {
            events = new ArrayList<EventRecord>();
        }
        return events;
    }
}
