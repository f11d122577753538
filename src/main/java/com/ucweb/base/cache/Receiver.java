/*
 * Sends messages tagged with its id through the channel it is registered on, and receives them
 * through an overridable onMessage. queueable decides whether sends made while disconnected are
 * kept.
 */
package com.ucweb.base.cache;

import android.os.Bundle;

/**
 * A message receiver binding with {@link Channel}.
 */
public class Receiver {

    private final boolean queueable;
    Channel channel;
    int id;

    public Receiver(boolean queueable) {
        this.queueable = queueable;
    }

    public final void send(int message) {
        sendMessage(message, 0, null);
    }

    public final void sendMessage(int message, int arg1, Bundle data) {
        channel.dispatch(id, message, arg1, data, queueable);
    }

    public void onMessage(int what, int arg1, Bundle data) {}
}
