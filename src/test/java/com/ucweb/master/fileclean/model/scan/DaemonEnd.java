/*
 * Stands in for the daemon's end of the binder so the UI and the scan worker can talk within one
 * Robolectric process. The constructor registers this handler's Messenger as the binder returned
 * for DaemonService, and it routes the worker's events back through the client Messenger.
 * handleMessage records the client from a what -1 message. It passes each scan command addressed
 * to ScanService to the worker. Replies can only go out after that registration message has set
 * client.
 */
package com.ucweb.master.fileclean.model.scan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ucweb.master.daemon.DaemonCallback;
import com.ucweb.master.daemon.DaemonService;

import org.robolectric.RuntimeEnvironment;

/**
 * The daemon process's end of the binder that the UI's ServiceTransport binds to DaemonService.
 * Robolectric runs one process, where DaemonService cannot start beside the UI (one process
 * listener, one Channel registry), so this end hands the UI's scan commands to the scan worker
 * and sends the worker's events back to the UI, as DaemonController does in its own process.
 */
public final class DaemonEnd extends Handler {
    /**
     * One worker per DaemonEnd; every scan command the UI sends reaches this instance.
     */
    private final ScanService worker = new ScanService();
    private Messenger client;

    public DaemonEnd() {
        // Handling on the main looper keeps commands on the same thread that the tests idle.
        super(Looper.getMainLooper());
        worker.setCallback(new DaemonCallback() {
            @Override
            public void onDaemonEvent(int what, int arg1, Bundle data) {
                // Replies go to the UI receiver registered under DaemonService's name.
                Message reply = Message.obtain(null, what, arg1, DaemonService.class.getName().hashCode());
                reply.setData(data);
                try {
                    client.send(reply);
                } catch (RemoteException e) {
                    // A failed send fails the test at once instead of leaving it waiting for a
                    // reply.
                    throw new AssertionError(e);
                }
            }
        });
        // From here on, a bind to DaemonService yields this handler's Messenger binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DaemonService.class),
                new Messenger(this).getBinder());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -1) {
            // replyTo of the registration message becomes the target of every later reply.
            client = msg.replyTo;
        } else if (msg.what >= 0
                && ScanService.class.getName().equals(msg.getData().getString("DAEMON_NAME"))) {
            worker.handleEvent(msg.what, msg.arg1);
        }
    }
}
