package com.ucweb.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.app.App;

import java.util.Map;

public final class FlurryAnalytics {
    /**
     * True only when App.getProcessName() equals App.getMainProcessName(). Per-call session
     * bracketing below runs only when this is false.
     */
    private static final boolean isMainProcess = App.getProcessName().equals(App.getMainProcessName());

    public static void initFlurry(boolean enabled) {
        FlurryAgent.setVersionName(App.getVersionName());
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setCaptureUncaughtExceptions(enabled);
    }
    /**
     * Starts a session only when enabled is true. Throws an AssertionError if AppContext
     * was never given a context.
     */
    public static void configureSession(boolean enabled) {
        if (enabled) {
            Preconditions.assertThat(AppContext.getAppContext()!=null, "");
            FlurryAgent.onStartSession(AppContext.getAppContext(), "YOUR_FLURRY_API_KEY");
        }
        FlurryAgent.setCaptureUncaughtExceptions(enabled);
    }

    public static void startSession(Context appContext) {
        FlurryAgent.onStartSession(appContext, "YOUR_FLURRY_API_KEY");
    }

    public static void endSession(Context appContext) {
        FlurryAgent.onEndSession(appContext);
    }

    /**
     * Null parameters selects the overload without a map. When isMainProcess is false, each event
     * gets its own start and end session.
     */
    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        if (!isMainProcess) {
            FlurryAgent.onStartSession(AppContext.getAppContext(), "YOUR_FLURRY_API_KEY");
        }    
        if (parameters == null) {
            FlurryAgent.logEvent(eventId); 
        }
        else {
            FlurryAgent.logEvent(eventId, parameters);    
        }        
        if (!isMainProcess) {
            FlurryAgent.onEndSession(AppContext.getAppContext());
        }    
    }

    /**
     * Opens a session but never closes it; endTimedEvent does, so calls must be paired.
     */
    public static void startTimedEvent(String eventId)
    {
        if (!isMainProcess) {
            FlurryAgent.onStartSession(AppContext.getAppContext(), "YOUR_FLURRY_API_KEY");
        }
        
        FlurryAgent.logEvent(eventId, true);
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters)
    {
        if (parameters == null) {
            FlurryAgent.endTimedEvent(eventId); 
        }
        else {
            FlurryAgent.endTimedEvent(eventId, parameters);
        }

        if (!isMainProcess) {
            FlurryAgent.onEndSession(AppContext.getAppContext());
        }      
    }
}
