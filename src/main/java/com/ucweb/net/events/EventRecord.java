/*
 * One event for upload, with an integer type and a long log time serialized under event_type and
 * log_time; both default to 0.
 */
package com.ucweb.net.events;

import com.google.gson.annotations.SerializedName;

public final class EventRecord {
    @SerializedName("event_type")
    private int eventType;

    @SerializedName("log_time")
    private long logTime;

    public EventRecord() {
    }

    public final long getLogTime() {
        return logTime;
    }

    public final void setLogTime(long l) {
        logTime = l;
    }

    public final void setEventType(int i) {
        eventType = i;
    }

}
