/*
 * Robolectric tests for the auto executor. A client binds AutoExecutorService and sends it
 * messages addressed to a receiver by tag hash. The executor then launches settings screens and
 * drives them through AutoExecutorAccessibilityService as accessibility events arrive. Replies
 * come back to the client's messenger on the main looper and are logged in order. Each test starts
 * from an empty channel and destroys its services afterwards, like a fresh process.
 */
package com.ucweb.master.base.androidsettings.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ucweb.base.cache.Channel;
import com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.accessibility.BoostAccessibilityService;
import com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.executor.ForceStopExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoExecutorServiceTest {
    /**
     * Reply what codes in arrival order, filled by the handler set up in bind.
     */
    private final List<Integer> replies = new ArrayList<>();
    /**
     * Every service the test created, so stopProcess can destroy them all.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** A new process for the auto executor: nothing is registered on its channel yet. */
    @Before
    public void newProcess() {
        // The channel instance persists between tests, so the accessibility receiver is
        // unregistered to start clean.
        Channel.getInstance(AutoExecutorClient.CHANNEL_ID).unregister(AutoExecutorAccessibilityService.receiver);
    }

    /** The auto executor's process ends after each test. */
    @After
    public void stopProcess() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    private <T extends android.app.Service> T start(Class<T> type) {
        ServiceController<T> service = Robolectric.buildService(type).create();
        services.add(service);
        return service.get();
    }

    private static void send(Messenger service, int what, String receiverTag, Bundle data) throws Exception {
        // Message.obtain puts 0 in arg1 and the hash of the receiver tag in arg2, which picks the
        // target receiver.
        Message msg = Message.obtain(null, what, 0, receiverTag.hashCode());
        msg.setData(data);
        service.send(msg);
    }

    private static AccessibilityNodeInfo node(String text, String viewId) {
        // Nodes are enabled by default so the executor treats them as clickable; the last test
        // disables one on purpose.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setViewIdResourceName(viewId);
        node.setEnabled(true);
        return node;
    }

    /** A settings window whose tree holds the given node, as the system reports it. */
    private static AccessibilityNodeInfo showWindow(AutoExecutorAccessibilityService service, AccessibilityNodeInfo target) {
        // The root carries an "App info" label next to the target, so the event looks like a
        // settings app screen.
        AccessibilityNodeInfo root = node(null, null);
        shadowOf(root).addChild(node("App info", null));
        shadowOf(root).addChild(target);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        // The event is fed straight to the service, and the main looper is drained so follow-up
        // clicks and launches happen before returning.
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        return target;
    }

    private static Intent nextSettingsScreen() {
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The settings screen comes wrapped in the started activity's EXTRA_INTENT, so the wrapper
        // is unpacked.
        return launch.getParcelableExtra("android.intent.extra.INTENT");
    }

    /** The service as the client binds it, with the client's reply messenger. */
    private Messenger bind() throws Exception {
        // Calling onBind directly gives the same binder a real bind would, without a client
        // connection.
        IBinder binder = start(AutoExecutorService.class).onBind(new Intent());
        Messenger service = new Messenger(binder);
        // The what -1 hello carries replyTo, which is how the service learns where to send
        // replies.
        Message hello = Message.obtain(null, -1);
        hello.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        service.send(hello);
        return service;
    }

    @Test
    public void superBoostGuideOpensAccessibilitySettingsAndComesBackOnceSwitchedOn() throws Exception {
        Messenger service = bind();
        Bundle guide = new Bundle();
        guide.putString("class_name", BoostAccessibilityService.class.getName());
        guide.putString("description", "boost");
        // 10003 with a class name asks for the guide to switch that accessibility service on.
        send(service, 10003, AutoExecutorAccessibilityService.class.getName(), guide);
        shadowOf(Looper.getMainLooper()).idle();
        // The guide opens the system accessibility settings screen.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextSettingsScreen().getAction());

        // the user switches the service on in that screen: the app comes back
        AutoExecutorAccessibilityService accessibility = start(AutoExecutorAccessibilityService.class);
        // onServiceConnected stands for the user having enabled the service in that screen.
        accessibility.onServiceConnected();
        // Any settings window event after connecting is enough to bring the app back.
        showWindow(accessibility, node("Switched on", null));
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLaunchpad.class.getName(), back.getComponent().getClassName());
        // The return launch goes straight to ActivityLaunchpad with no wrapped settings intent.
        assertEquals(null, back.getParcelableExtra("android.intent.extra.INTENT"));
    }

    @Test
    public void forceStopWalksEachAppsSettingsScreen() throws Exception {
        // the accessibility service the user switched on
        AutoExecutorAccessibilityService accessibility = start(AutoExecutorAccessibilityService.class);
        // Connected first, so the executor can act on windows as soon as the force-stop work
        // begins.
        accessibility.onServiceConnected();

        // what the super-boost killer sends over the binder: its reply messenger, the handler, the apps
        Messenger service = bind();
        Bundle handler = new Bundle();
        handler.putString("class_name", ForceStopExecutor.class.getName());
        // 10001 installs ForceStopExecutor as the handler for this client.
        send(service, 10001, AutoExecutorAccessibilityService.class.getName(), handler);
        Bundle apps = new Bundle();
        apps.putStringArrayList("packages", new ArrayList<>(Arrays.asList("com.example.game", "com.android.settings")));
        // 30001 hands the handler the package list to stop, addressed to it by tag.
        send(service, 30001, ForceStopExecutor.class.getName(), apps);
        shadowOf(Looper.getMainLooper()).idle();

        Intent details = nextSettingsScreen();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.fromParts("package", "com.example.game", null), details.getData());
        // The first app's details screen opens, and one reply, 20005, has been sent.
        assertEquals(Arrays.asList(20005), replies);

        AccessibilityNodeInfo forceStop = showWindow(accessibility, node("FORCE STOP", "com.android.settings:id/right_button"));
        // Seeing the force stop button on that screen makes the executor click it.
        assertTrue(shadowOf(forceStop).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        AccessibilityNodeInfo ok = showWindow(accessibility, node("OK", "android:id/button1"));
        // The confirmation OK is clicked next. That finishes the first app, so the screen for the
        // second package opens and 20002 is reported.
        assertTrue(shadowOf(ok).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertEquals(Uri.fromParts("package", "com.android.settings", null), nextSettingsScreen().getData());
        assertEquals(Arrays.asList(20005, 20002), replies);

        // Settings' own force stop is greyed out: it moves on and reports the end
        AccessibilityNodeInfo stopped = node("Force stop", null);
        // A disabled button is not clicked; the executor counts the app as handled.
        stopped.setEnabled(false);
        showWindow(accessibility, stopped);
        // The second app adds another 20002, then 20003 marks the end of the list.
        assertEquals(Arrays.asList(20005, 20002, 20002, 20003), replies);
    }
}
