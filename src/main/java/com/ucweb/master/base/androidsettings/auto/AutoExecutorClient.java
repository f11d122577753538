/*
 * Sends numbered requests to AutoExecutorService over a shared channel and binds to that service
 * lazily, on first use. connect() creates the transport once; whenever it is unbound, connect()
 * attaches it to the channel again, registers the receiver and reopens it. send() and
 * runWhenReady() both go through connect(). Work queued before the connection is run by the
 * onConnected subscriber. disconnect() drops that queue, closes the transport and detaches the
 * channel, so a later call starts over.
 */
package com.ucweb.master.base.androidsettings.auto;

import android.os.Bundle;

import com.ucweb.base.cache.Channel;
import com.ucweb.base.cache.Receiver;
import com.ucweb.base.cache.ServiceTransport;
import com.ucweb.base.collect.event.Subscriber;

import java.util.ArrayList;

/**
 * Client of AutoExecutorService over channel 10001: asks the accessibility service to run a task
 * handler (10001), to stop and bring the app back (10002), or to open the accessibility settings
 * with a handler waiting there (10003).
 */
public final class AutoExecutorClient {
    static final int CHANNEL_ID = 10001;

    private ServiceTransport transport;
    private final ArrayList<Runnable> whenReady = new ArrayList<Runnable>();
    /** Addressed to the service's receiver, which is registered under the accessibility service's name. */
    private final Receiver receiver = new Receiver(true);
    private final Subscriber onConnected = new Subscriber() {
        @Override
        public final void run() {
            // Copies the list and clears it first, so tasks added while these run do not change
            // the list being walked, and each queued task runs once.
            ArrayList<Runnable> tasks = new ArrayList<Runnable>(whenReady);
            whenReady.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    };

    private AutoExecutorClient() {
    }

    public static boolean isAccessibilityEnabled() {
        return AutoExecutorAccessibilityService.isServiceEnabled();
    }

    /**
     * Sent as request 10003, carrying the handler class under class_name and the text under
     * description.
     */
    public final void reportEvent(String handlerClass, String description) {
        Bundle data = new Bundle();
        data.putString("class_name", handlerClass);
        data.putString("description", description);
        send(10003, data);
    }

    public final void requestOpenClass(String handlerClass) {
        Bundle data = new Bundle();
        data.putString("class_name", handlerClass);
        send(10001, data);
    }

    public final void requestStop() {
        send(10002, new Bundle());
    }

    /** Runs the task once the service is connected: at once if it already is. */
    public final void runWhenReady(Runnable task) {
        connect();
        // connect() above ensures that transport is not null here.
        if (transport.isConnected()) {
            task.run();
        } else {
            whenReady.add(task);
        }
    }

    /** Lets receiver get the replies that the service side sends under tag. */
    public final void subscribeTagged(String tag, Receiver receiver) {
        // Goes through connect(), so subscribing also binds the service when needed.
        connect().register(tag, receiver);
    }

    public final void unsubscribe(Receiver receiver) {
        Channel.getInstance(CHANNEL_ID).unregister(receiver);
    }

    /**
     * Also works before any connect: a null transport is skipped, and the shared channel is still
     * unregistered and cleared.
     */
    public final void disconnect() {
        whenReady.clear();
        if (transport != null) {
            transport.close();
            transport = null;
        }
        Channel channel = Channel.getInstance(CHANNEL_ID);
        channel.unregister(receiver);
        channel.clearTransport();
    }

    private void send(int what, Bundle data) {
        connect();
        receiver.sendMessage(what, 0, data);
    }

    private Channel connect() {
        if (transport == null) {
            transport = new ServiceTransport(AutoExecutorService.class);
            transport.getOnConnected().add(onConnected);
        }
        Channel channel = Channel.getInstance(CHANNEL_ID);
        // An unbound transport, whether new or one whose binding ended, is given to the channel
        // again. The receiver is registered again under the accessibility service's class name,
        // and the transport is reopened.
        if (!transport.isBound()) {
            channel.setTransport(transport);
            channel.register(AutoExecutorAccessibilityService.class.getName(), receiver);
            transport.open();
        }
        return channel;
    }
}
