package com.ucweb.base.cache;

import android.os.Message;

/**
 * Sends messages to the other side and forwards incoming ones to a
 * {@link MessageHandler}. Keeps the bound and connected states; the handler
 * receives a message with what -1 once the transport is connected.
 */
public abstract class MessageTransport {

    protected MessageHandler handler;
    private boolean bound = false;
    private boolean connected = false;

    /**
     * A handler set after connect() still gets -1 right away, so it doesn't miss the connect
     * event.
     */
    public final void setHandler(MessageHandler handler) {
        this.handler = handler;
        if (handler != null && connected) {
            handler.sendEmptyMessage(-1);
        }
    }

    public final boolean isBound() {
        return bound;
    }

    public final boolean isConnected() {
        return connected;
    }

    protected final void bind() {
        bound = true;
    }

    /**
     * Clears connected as well, so the next connect() posts -1 again.
     */
    protected final void unbind() {
        if (bound) {
            bound = false;
            connected = false;
        }
    }

    /**
     * Posts -1 only when the state changes to connected; repeated calls do nothing.
     */
    protected final void connect() {
        if (!connected) {
            connected = true;
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
        }
    }

    protected final void sendToHandler(Message msg) {
        if (handler != null) {
            // Copies the message because the Looper recycles the original after handleMessage
            // returns.
            handler.sendMessage(Message.obtain(msg));
        }
    }

    public abstract boolean send(Message msg);
}
