package com.ucweb.base.cache;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Service-side end of a Messenger conversation. The {@link #remote} is taken
 * from the reply messenger of the first incoming message with what -1.
 */
public final class BinderTransport extends MessageTransport {

    Messenger remote;

    private Messenger localMessenger;

    /**
     * Marks the transport bound and returns the same binder every time, so all clients share one
     * incoming Messenger.
     */
    public final IBinder getBinder() {
        bind();
        if (localMessenger == null) {
            localMessenger = new Messenger(new BinderHandler(this));
        }
        return localMessenger.getBinder();
    }

    @Override
    public final boolean send(Message msg) {
        if (remote != null) {
            try {
                remote.send(msg);
                return true;
            } catch (RemoteException e) {
                // A dead reply messenger is dropped; sends fail until another what -1 message
                // supplies a new one.
                remote = null;
            }
        }
        msg.recycle();
        return false;
    }
}
