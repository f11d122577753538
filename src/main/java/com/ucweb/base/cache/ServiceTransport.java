/*
 * Client side of a Messenger link to a service class. open starts and binds the service. Once it
 * is connected, the binder is wrapped as remote, the transport is marked bound and connected, and
 * onConnected fires. If a handler is already set, a dedicated HandlerThread receives replies
 * through ServiceHandler, and a what -1 message carrying the reply messenger lets the service
 * answer. close or a disconnect stops that thread and resets the state so that open can bind
 * again.
 */
package com.ucweb.base.cache;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.event.PublicSignal;
import com.ucweb.base.collect.event.Signal;
import com.ucweb.base.platform.SdkVersion;

/**
 * Inter-process communication of messages which supports Binder conversation at
 * the same time.
 */
public final class ServiceTransport extends MessageTransport {

    final Class<?> serviceClass;

    HandlerThread thread;
    ServiceHandler replyHandler;  // not used if handler doesn't exist
    Messenger remote;
    Messenger replyMessenger; // not used if handler doesn't exist

    public ServiceTransport(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /**
     * Returns null only when bindService fails, and returns this without binding again when
     * already bound. Starting the service as well as binding it keeps the service alive after the
     * last unbind, until it is stopped.
     */
    public final ServiceTransport open() {
        if (!isBound()) {
            final Intent intent = new Intent(AppContext.get(), serviceClass);
            AppContext.get().startService(intent);
            if (!AppContext.get().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
        }
        return this;
    }

    public final void close() {
        if (isBound()) {
            AppContext.get().unbindService(connection);
            if (thread != null) {
                thread.quit();
                thread = null;
                replyHandler = null;
                replyMessenger = null;
            }
            unbind();
        }
    }

    @Override
    public final boolean send(Message msg) {
        // An unconnected or failed send recycles the message and returns false, and remote is kept
        // after a RemoteException.
        if (remote != null) {
            try {
                remote.send(msg);
                return true;
            } catch (RemoteException ignored) {
            }
        }
        msg.recycle();
        return false;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            remote = new Messenger(service);
            bind();
            connect();
            Signal.fireOn(onConnected);

            // The reply thread is built only if a handler was set before the connection arrived; a
            // handler set later gets no reply path.
            if (handler != null) {
                thread = new HandlerThread(serviceClass.getName() + "Connector");
                thread.start();
                replyHandler = new ServiceHandler(ServiceTransport.this, thread);
                replyMessenger = new Messenger(replyHandler);
                Message msg = Message.obtain();
                // hands the reply messenger to the service side
                msg.what = -1;
                msg.replyTo = replyMessenger;
                try {
                    remote.send(msg);
                } catch (RemoteException ignored) {
                    // The message was not handed over, so it is recycled here.
                    msg.recycle();
                }
            }
        }

        @Override
        @SuppressLint("NewApi")
        public final void onServiceDisconnected(ComponentName name) {
            remote = null;
            if (thread != null) {
                // On API 18 and later, quitSafely lets replies already queued be delivered before
                // the thread stops.
                if (SdkVersion.atLeast(18)) {
                    thread.quitSafely();
                } else {
                    thread.quit();
                }
                thread = null;
                replyHandler = null;
                replyMessenger = null;
            }
            // Clears the bound and connected flags, so a later open binds again.
            unbind();
            Signal.fireOn(onDisconnected);
        }
    };

    // ----------------------------------------------------------

    /** Fired when the service is connected and disconnected, respectively. */
    PublicSignal onConnected;
    PublicSignal onDisconnected;

    public final PublicSignal getOnConnected() {
        // Signals are created on first request; until then fireOn receives null and does nothing.
        if (onConnected == null) {
            onConnected = new PublicSignal();
        }
        return onConnected;
    }

    public final PublicSignal getOnDisconnected() {
        if (onDisconnected == null) {
            onDisconnected = new PublicSignal();
        }
        return onDisconnected;
    }
}
