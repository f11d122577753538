/*
 * Handles messages reaching BinderTransport: a message with what -1 makes its reply messenger the
 * transport's peer and connects it, and anything else is passed to the transport's handler.
 */
package com.ucweb.base.cache;

import android.os.Handler;
import android.os.Message;

final class BinderHandler extends Handler {

    final BinderTransport transport;

    BinderHandler(BinderTransport transport) {
        super();
        this.transport = transport;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == -1) {
            transport.remote = msg.replyTo;
            transport.connect();
        } else {
            transport.sendToHandler(msg);
        }
    }
}
