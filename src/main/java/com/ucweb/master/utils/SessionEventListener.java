/*
 * Handles the event that ends a session report. Once the feedback cache signals an outcome, it
 * unregisters the manager's listener and clears the session id. reportSession then sends nothing
 * until generateSessionId is called again.
 */
package com.ucweb.master.utils;

import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.feedback.FeedbackRequest;

final class SessionEventListener implements EventListener {
    SessionEventListener(SessionIdManager this$0) {
        outer = this$0;
    }

    final SessionIdManager outer;

    @Override
    public final void onEvent(Object sender, int eventId, Object eventArg) {
        // The argument must be a PooledMap. Event 2 carries state and id under keys 2 and 1; event
        // 1 carries an error code and message under keys 2 and 3.
        Preconditions.assertThat(eventArg != null, "arg can't be null");
        PooledMap info = (PooledMap) eventArg;
        switch (eventId) {
            case 2:{
                int state = (Integer) info.get(2);
                int id = (Integer) info.get(1);
                String str = SessionIdManager.TAG;
                Object objects[] = { Integer.valueOf(state), Integer.valueOf(id) };
                break;
            }
            case 1:{
                int error = (Integer) info.get(2);
                String message = (String) info.get(3);
                String str = SessionIdManager.TAG;
                Object objects[] = { Integer.valueOf(error), message };
                break;
            }
        }
        // Runs for every event id, including ids other than 1 and 2.
        FeedbackRequest req = InstanceCache.getInstance(FeedbackRequest.class);
        req.getCache().remove(outer.listener);
        outer.sessionId = null;
    }
}
