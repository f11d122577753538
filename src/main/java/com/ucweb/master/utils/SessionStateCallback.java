/*
 * Builds and submits the root-check request once RootShell reports root status, tagging it with
 * the session id and the stored user info.
 */
package com.ucweb.master.utils;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.base.mount.StatusListener;
import com.ucweb.master.model.UserInfoDataStore;
import com.ucweb.master.feedback.FeedbackRequest;
import com.ucweb.net.security.RootCheckRequest;

final class SessionStateCallback implements StatusListener {
    final SessionIdManager outer;
    private final String sessionName;

    SessionStateCallback(SessionIdManager this$0, String sessionName) {
        outer = this$0;
        this.sessionName = sessionName;
    }

    @Override
    public final void onStatus(int state) {
        // Only status 1 counts as rooted; any other value reports not rooted.
        boolean granted = state == 1;
        UserInfoDataStore infoStore;
        FeedbackRequest feedback;
        RootCheckRequest request;
        feedback = InstanceCache.getInstance(FeedbackRequest.class);
        // sessionName holds the ConfigStore token passed in by reportSession, used here as the
        // feedback key.
        feedback.setKey(sessionName);
        request = new RootCheckRequest();
        request.setMessageId(outer.sessionId);
        infoStore = InstanceCache.getInstance(UserInfoDataStore.class);
        request.setUserToken(infoStore.loadUserInfo());
        request.setRooted(granted);
        // The listener is registered before submit so the outcome event reaches
        // SessionEventListener, which then removes it.
        feedback.getCache().addListener(outer.listener);
        feedback.submit(request);
    }
}
