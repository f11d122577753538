/*
 * Robolectric test that links two Channel instances through a real service binding: one side uses
 * a BinderTransport as the service, the other a ServiceTransport as the client. A message sent
 * before the client connects is held back and delivered after connection. A reply then flows the
 * other way to the receiver registered under the same name "box". Receivers turn each message into
 * "what:arg1[:k]" strings, so ordering and content can be compared as lists.
 */
package com.ucweb.base.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * super(true) is passed as is; the test only depends on onMessage being called.
     */
    static final class Recorder extends Receiver {
        final List<String> got = new ArrayList<>();
        Recorder() {
            super(true);
        }
        @Override public void onMessage(int what, int arg1, Bundle data) {
            // A null bundle adds nothing, so "6:8" shows a message sent without data.
            got.add(what + ":" + arg1 + (data == null ? "" : ":" + data.getString("k")));
        }
    }

    /**
     * Alternates main looper draining with short sleeps, twenty times. Work posted back from
     * binder or background threads gets a chance to reach the main looper and be run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void queuedMessagesReachTheServiceOnConnectAndRepliesComeBack() throws Exception {
        // Service side: its binder is what binding to the service hands out.
        BinderTransport binder = new BinderTransport();
        // Instances 2 and 1 act as the two separate ends. Each is fetched by its own id, and each
        // needs its own transport and receiver.
        Channel serviceSide = Channel.getInstance(2);
        serviceSide.setTransport(binder);
        Recorder service = new Recorder();
        serviceSide.register("box", service);
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService for this component hand the client the service side's binder directly.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Service.class), binder.getBinder());

        Channel clientSide = Channel.getInstance(1);
        clientSide.setTransport(new ServiceTransport(Service.class));
        Recorder client = new Recorder();
        clientSide.register("box", client);
        Bundle data = new Bundle();
        data.putString("k", "v");
        // Sent before the connection exists: queued, then flushed once connected.
        client.sendMessage(5, 7, data);
        ((ServiceTransport) clientSide.transport).open();
        idle();

        // Each side first receives "-1:0" when the connection is made, then the queued "5:7:v".
        // This shows the queued message waited for the connection.
        assertEquals(List.of("-1:0", "5:7:v"), service.got);
        service.sendMessage(6, 8, null);
        idle();
        assertEquals(List.of("-1:0", "6:8"), client.got);
    }
}
