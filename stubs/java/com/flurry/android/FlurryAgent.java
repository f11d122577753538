// Stand-in for the Flurry analytics service (com.flurry.android.FlurryAgent). The served Flurry SDK lacks
// onStartSession(Context, String), which the app calls, so this plain stand-in accepts the calls and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setVersionName(String versionName) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    /**
     * The real SDK installs a handler that reports uncaught exceptions when this is true; this
     * empty body installs none.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
    }
}
