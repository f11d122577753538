/*
 * Saves one channel string under a fixed key in the "ChannelData" preferences and reads it back;
 * loading yields null until a save has committed.
 */
package com.ucweb.master.model;

import com.ucweb.data.PreferencesData;

/**
 * Store the channel data.
 */
public class ChannelDataStore extends PreferencesData {
    protected ChannelDataStore() {
        super("ChannelData");
    }

    public final boolean saveChannel(String channel) {
        return getPreferences().edit().putString("_(ll)^c%h_", channel).commit();
    }

    public final String loadChannel() {
        return getPreferences().getString("_(ll)^c%h_", null);
    }
}
