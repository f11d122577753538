/*
 * Reports a root check for the current session. generateSessionId must come first. reportSession
 * then needs a non-empty token from ConfigStore and asks RootShell about root;
 * SessionStateCallback sends the request and SessionEventListener ends the session.
 */
package com.ucweb.master.utils;

import android.text.TextUtils;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.prefs.ConfigStore;

import java.util.UUID;

public class SessionIdManager {
    private SessionIdManager() {
        // One listener per manager, so the same reference is added before submission and removed
        // when the session ends.
        listener = new SessionEventListener(this);
    }

    public final void reportSession() {
        // With no session yet, or one already finished, nothing is sent.
        if (sessionId == null) {
            String str = TAG;
            return;
        }
        ConfigStore configStore = InstanceCache.getInstance(ConfigStore.class);
        String s = configStore.getToken();
        if (TextUtils.isEmpty(s)) {
            String str1 = TAG;
            return;
        }
        RootShell.testRoot(new SessionStateCallback(this, s));
    }

    public final String generateSessionId() {
        sessionId = UUID.randomUUID().toString();
        return sessionId;
    }

    static final String TAG = SessionIdManager.class.getName();
    String sessionId;
    EventListener listener;
}
