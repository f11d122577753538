/*
 * Tests UserBehaviorSender's upload timing and its behaviour across a process restart, against a
 * local MakerServer started through ServerRun. Each test first syncs so that a successful send
 * time is stored in ConfigStore. It then listens on the sender's worker and collects the event
 * codes the worker fires. The first test stops the server and checks that a send inside the hour
 * is skipped and that a failed upload raises the counter that lengthens the next wait. The second
 * checks that a send still uploads when the process restarts while its event file is loading.
 */
package com.ucweb.master.userbehavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.prefs.ConfigStore;
import com.ucweb.master.server.ServerRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class UserBehaviorSenderTest {

    /**
     * One minute in milliseconds, the unit shared by saveLastSendTime and
     * System.currentTimeMillis.
     */
    private static final long MINUTE = 60 * 1000;

    @Test
    public void failedUploadDoublesTheWait() throws Exception {
        MakerServer server = ServerRun.start(1);
        ConfigStore config = InstanceCache.getInstance(ConfigStore.class);
        assertTrue(ServerRun.sync());
        // Polls until the sync's own upload has stored a send time, or the limit of 30 passes, so
        // later sends start from a known success.
        assertTrue(ServerRun.runUntil(() -> config.getLastSendTime() > 0, 30));
        shadowOf(Looper.getMainLooper()).idle(); // the chain stops and drops its listeners
        String base = config.getToken();
        // With the server stopped, any upload that is actually attempted has to fail.
        server.stop();

        UserBehaviorSender sender = InstanceCache.getInstance(UserBehaviorSender.class);
        List<Integer> results = new ArrayList<>();
        EventListener listener = (source, event, arg) -> results.add(event);
        sender.getWorker().addListener(listener);

        // Within the hour after a success nothing is sent (1); after it the upload fails (3).
        sender.send(base);
        // Moving the last success 61 minutes back puts it just past the one-hour wait, so this
        // second send tries to upload and fails with code 3.
        config.saveLastSendTime(System.currentTimeMillis() - 61 * MINUTE);
        sender.send(base);
        assertTrue(ServerRun.runUntil(() -> results.size() == 2, 30));
        // The one failure is counted once, and this counter is what doubles the wait to two hours.
        // That is why the third send, made right after, is skipped again with code 1.
        assertEquals(1, config.getCounter());
        // One failure makes the wait two hours.
        sender.send(base);
        assertEquals(List.of(1, 3, 1), results);
    }

    @Test
    public void sendWhoseFileLoadsAfterTheAppExitsStillUploads() throws Exception {
        MakerServer server = ServerRun.start(1);
        assertTrue(ServerRun.sync());
        ConfigStore config = InstanceCache.getInstance(ConfigStore.class);
        assertTrue(ServerRun.runUntil(() -> config.getLastSendTime() > 0, 30));
        shadowOf(Looper.getMainLooper()).idle();
        // Backdating the last send past the hour makes the next send due, so the result reflects
        // the upload and not the wait.
        config.saveLastSendTime(System.currentTimeMillis() - 61 * MINUTE);

        ServerRun.newProcess(); // the event file is not loaded yet
        UserBehaviorSender sender = InstanceCache.getInstance(UserBehaviorSender.class);
        List<Integer> results = new ArrayList<>();
        EventListener listener = (source, event, arg) -> results.add(event);
        sender.getWorker().addListener(listener);
        sender.send(config.getToken());
        ServerRun.newProcess(); // the app exits (state 6) while the file loads
        assertTrue(ServerRun.runUntil(() -> !results.isEmpty(), 30));
        // A single event with code 2, which this test takes as the upload having gone through
        // despite the restart.
        assertEquals(List.of(2), results);
        // The server is only stopped after the result is in, because the upload needs it.
        server.stop();
    }
}
