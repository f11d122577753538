/*
 * Checks the session report that SessionIdManager sends to a local MakerServer. After a sync it
 * generates a session id, reports the session and searches the first raw report the server
 * received for the id, the stored user token and the root flag. It then waits for the server's
 * reply to clear sessionId.
 */
package com.ucweb.master.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.model.UserInfoDataStore;
import com.ucweb.master.server.ServerRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class SessionIdManagerTest {

    private MakerServer server;

    /**
     * Stops the server the test started; starting it is the test's first step, so the field is set
     * before any later step can fail.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sessionReportCarriesTheRootState() throws Exception {
        server = ServerRun.start(1);
        assertTrue(ServerRun.sync());
        SessionIdManager sessions = InstanceCache.getInstance(SessionIdManager.class);
        String id = sessions.generateSessionId();
        sessions.reportSession();
        assertTrue(ServerRun.runUntil(() -> !server.reports().isEmpty(), 30));

        String report = server.reports().get(0);
        String userToken = InstanceCache.getInstance(UserInfoDataStore.class).loadUserInfo();
        // The report is matched as JSON text, so the id must appear quoted under message_id
        // exactly as generateSessionId returned it.
        assertTrue(report, report.contains("\"message_id\":\"" + id + "\""));
        assertTrue(report, report.contains("\"user_token\":\"" + userToken + "\""));
        // The stand-in su refuses, as on an unrooted device.
        assertTrue(report, report.contains("\"rooted\":false"));
        // The server's answer closes the session.
        ServerRun.runUntil(() -> sessions.sessionId == null, 10);
        assertNull(sessions.sessionId);
    }
}
