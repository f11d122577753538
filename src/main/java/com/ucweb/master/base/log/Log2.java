/*
 * Puts analytics calls to FlurryAnalytics behind a static disabled flag. setEnabled and
 * setEnabledAlt set the flag and pass the setting on to Flurry's init or session configuration.
 * Each logging method then forwards to Flurry, or while disabled only builds its arguments locally
 * and drops them. disabled starts false, so calls made before either setter still reach Flurry.
 */
package com.ucweb.master.base.log;

import android.content.Context;

import com.ucweb.analytics.FlurryAnalytics;

import java.util.HashMap;
import java.util.Map;

public final class Log2 {
    private static boolean disabled;

    public static void setEnabled(boolean enabled) {
        disabled = !enabled;
        FlurryAnalytics.initFlurry(enabled);
    }

    public static void setEnabledAlt(boolean enabled) { 
        disabled = !enabled;
        FlurryAnalytics.configureSession(enabled);
    }

    /**
     * startSession starts a Flurry session for the context, and endSession ends it.
     */
    public static void startSession(Context context) {
        if (disabled) {
            Object[] objs = new Object[] { context.toString() };
        } else {
            FlurryAnalytics.startSession(context);
        }
    }

    public static void endSession(Context context) {
        if (disabled) {
            Object[] objs = new Object[] { context.toString() };
        } else {
            FlurryAnalytics.endSession(context);
        }
    }

    public static void logEvent(String event) {
        if (disabled) {
            Object[] objs = new Object[] { event };
        } else {
            FlurryAnalytics.logEvent(event, null);
        }
    }

    /**
     * While disabled, params must be non-null, since its entries are formatted.
     */
    public static void logEventWithParams(String event, Map<String, String> params) {
        if (disabled) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(String.format(" %s:%s ", entry.getKey(), entry.getValue()));
            }

            Object[] objs = new Object[] {
                event,
                builder.toString(),
            };
        } else {
            FlurryAnalytics.logEvent(event, params);
        }
    }

    /**
     * Pairs args as key then value: ("a", "1", "b") gives {a=1}, and an odd trailing argument is
     * dropped. A repeated key keeps its last value.
     */
    public static void logEventWithArgs(String eventName, String... args) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0, n = args.length; i + 1 < n; i += 2) {
            params.put(args[i], args[i + 1]);
        }

        logEventWithParams(eventName, params);
    }

    /**
     * Starts a Flurry timed event. endTimedEvent ends the event with the same name.
     */
    public static void startTimedEvent(String event) {
        if (disabled) {
            Object[] objs = new Object[] { event };
        } else {
            FlurryAnalytics.startTimedEvent(event);
        }
    }

    /**
     * The same non-null rule for params holds while disabled.
     */
    public static void endTimedEvent(String event, Map<String, String> params) {
        if (disabled) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(String.format(" %s:%s ", entry.getKey(), entry.getValue()));
            }

            Object[] objs = new Object[] {
                event,
                builder.toString(),
            };
        } else {
            FlurryAnalytics.endTimedEvent(event, params);
        }
    }

    /**
     * Builds params as logEventWithArgs does.
     */
    public static void endTimedEventWithArgs(String eventName, String... args) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0, n = args.length; i + 1 < n; i += 2) {
            params.put(args[i], args[i + 1]);
        }

        endTimedEvent(eventName, params);
    }
}
