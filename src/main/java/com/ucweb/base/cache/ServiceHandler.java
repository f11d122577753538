/*
 * Runs on the transport's reply thread and passes each message the service sends back to the
 * transport, which posts a copy to its handler.
 */
package com.ucweb.base.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

final class ServiceHandler extends Handler {
    final ServiceTransport transport;

    public ServiceHandler(ServiceTransport transport, HandlerThread thread) {
        super(thread.getLooper());
        this.transport = transport;
    }

    @Override
    public final void handleMessage(Message msg) {
        transport.sendToHandler(msg);
    }
}
