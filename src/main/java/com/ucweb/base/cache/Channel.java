/*
 * Keeps one channel per integer id in a static registry and routes messages between registered
 * receivers and a transport. A receiver's tag hash becomes its routing id, sent in arg2. When the
 * transport is connected, a send goes straight to it. Otherwise queueable sends wait in pending
 * until ChannelLocalHandler, installed by setTransport, flushes them on the what -1 connect
 * notice.
 */
package com.ucweb.base.cache;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.ucweb.base.Preconditions;

import java.util.ArrayList;

/**
 * One end (receiver) of a bidirectional communication, which is implemented by
 * calling endpoint's corresponding {@link Receiver} sending a message to the
 * opposite {@link Channel} end.
 */
public final class Channel {

    private static SparseArray<Channel> registry = new SparseArray<Channel>();

    /**
     * The channel for an id is created on first request, so every caller asking for the same id
     * shares one instance.
     */
    public static Channel getInstance(int id) {
        Channel channel = registry.get(id);
        if (channel == null) {
            registry.put(id, channel = new Channel(id));
        }
        return channel;
    }

    // --------------------------------------------------------------------

    public final int id;
    final SparseArray<Receiver> receivers = new SparseArray<Receiver>();
    MessageTransport transport;
    ArrayList<PendingMessage> pending;

    private Channel(int id) {
        this.id = id;
    }

    public final void setTransport(MessageTransport transport) {
        Preconditions.assertThat(transport != null, "");
        this.transport = transport;
        this.transport.setHandler(new ChannelLocalHandler(this));
    }

    public final void clearTransport() {
        transport = null;
    }

    public final void register(String tag, Receiver receiver) {
        Preconditions.assertThat( //
                receiver.channel == null || receiver.channel == this, "");
        // Registering a receiver again on its own channel changes nothing, and the assertion
        // rejects a receiver bound to another channel.
        if (receiver.channel != this) {
            // Both ends must register the same tag, since its hash is the id that the far side
            // matches against arg2.
            int id = tag.hashCode();
            receivers.append(id, receiver);
            receiver.id = id;
            receiver.channel = this;
        }
    }

    public final void unregister(Receiver receiver) {
        if (receiver.channel != null) {
            // detach to this channel
            int id = receiver.id;
            receiver.id = 0;
            receiver.channel = null;
            // Messages this receiver queued are dropped, so they are not sent after it detaches.
            if (pending != null)
                for (int i = pending.size() - 1; i >= 0; i--)
                    if (pending.get(i).receiverId == id)
                        pending.remove(i);

            receivers.remove(id);
        }
    }

    final void dispatch( //
            int targetId, int what, int arg1, Bundle data, boolean queueable) {
        if (transport != null && transport.isConnected()) {
            // arg2 carries the sender's receiver id, which the other end uses to find its
            // receiver.
            Message msg = Message.obtain(null, what, arg1, targetId);
            msg.setData(data);
            transport.send(msg);
        } else if (queueable) {
            if (pending == null) pending = new ArrayList<PendingMessage>();
            pending.add(new PendingMessage(targetId, what, arg1, data));
        }
    }
}
