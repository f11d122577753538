/*
 * Gson request body pairing a user token with a list of EventRecord objects, which serializes as a
 * JSON array under events.
 */
package com.ucweb.net.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class EventUploadRequest {
    @SerializedName("user_token")
    private String userToken;

    @SerializedName("events")
    private List<EventRecord> events;

    public EventUploadRequest() {
    }

    public final void setUserToken(String s) {
        userToken = s;
    }

    public final void setEvents(List<EventRecord> list) {
        events = list;
    }
}
