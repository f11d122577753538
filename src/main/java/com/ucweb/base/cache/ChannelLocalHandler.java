/*
 * Handles a channel's incoming messages on the handler's thread. The what -1 connect notice
 * flushes the queued messages in order and then tells each receiver. Any other message goes to the
 * receiver whose id is in arg2, and is dropped if there is none.
 */
package com.ucweb.base.cache;

import android.os.Message;
import android.util.SparseArray;

final class ChannelLocalHandler extends MessageHandler {

    final Channel channel;

    ChannelLocalHandler(Channel channel) {
        super();
        this.channel = channel;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == -1) {

            // Pending messages are flushed before receivers hear of the connection, so queued
            // messages precede anything the receivers send in response.
            if (channel.pending != null) {
                for (PendingMessage pm : channel.pending) {
                    final MessageTransport t = channel.transport;
                    Message m = Message.obtain(null, pm.what, pm.arg1, pm.receiverId);
                    m.setData(pm.data);
                    t.send(m);
                }
                channel.pending.clear();
            }

            SparseArray<Receiver> receivers = channel.receivers;
            for (int i = 0, size = channel.receivers.size(); i < size; i++) {
                receivers.valueAt(i).onMessage(-1, 0, null);
            }

        } else {

            Receiver receiver = channel.receivers.get(msg.arg2);
            if (receiver != null) {
                receiver.onMessage(msg.what, msg.arg1, msg.peekData());
            }
        }
    }
}
