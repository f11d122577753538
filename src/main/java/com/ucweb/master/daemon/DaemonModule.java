/*
 * Client side of the daemon link. Each subclass registers itself under its worker class name in a
 * static map when it is constructed. A command is sent as a bundle tagged with that name, after
 * making sure a service transport to DaemonService is bound. Replies from the daemon carrying the
 * same name are routed to that module's onDaemonMessage. stop() sends the disconnect code, closes
 * the transport and empties the map, so modules must be constructed again to receive replies.
 */
package com.ucweb.master.daemon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ucweb.base.AppContext;
import com.ucweb.base.cache.Channel;
import com.ucweb.base.cache.Receiver;
import com.ucweb.base.cache.ServiceTransport;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.platform.StringUtils;

import java.util.HashMap;

public abstract class DaemonModule<T extends DaemonWorker> {
    static final String TAG = DaemonModule.class.getSimpleName();
    
    /**
     * Keyed by worker class name; constructing a second module for the same worker class replaces
     * the first.
     */
    static HashMap<String, DaemonModule<?>> modules = new HashMap<String, DaemonModule<?>>();
    
    private static ServiceTransport daemonProcess;
    
    private final Class<T> moduleClass;
    
    /**
     * Replies with no bundle, a blank name or a name with no registered module are ignored.
     */
    private static final Receiver receiver = new Receiver(true) {
        @Override
        public final void onMessage(int what, int arg1, Bundle data) {
            if (data != null) {
                String daemonName = data.containsKey("DAEMON_NAME") ? data.getString("DAEMON_NAME") : null;
                if (StringUtils.isBlank(daemonName)) {
                    // no module to dispatch to
                } else {
                    DaemonModule<?> module = modules.get(daemonName);
                    if (module != null) {
                        module.onDaemonMessage(what, arg1, data);
                    }
                }
            }
        }

    };
    
    private static final Subscriber noopListener = new Subscriber() {
        @Override
        public final void run() {}
    };

    protected DaemonModule(Class<T> moduleClass) {
        this.moduleClass = moduleClass;
        modules.put(this.moduleClass.getName(), this);
    }
    
    /**
     * handle the daemon message
     */
    protected void onDaemonMessage(int what, int arg1, Bundle data) {
    }
    
    public final void sendCommand(int what) {
        dispatch(what, -1);
    }
    
    public final void sendCommandWithArg(int what, int arg1) {
        dispatch(what, arg1);
    }
    
    /**
     * ensureProcess runs before the send, so the channel has a bound transport and a registered
     * receiver for it.
     */
    private void dispatch(int what, int arg1) {
        Bundle data = new Bundle();
        data.putString("DAEMON_NAME", moduleClass.getName());
        
        ensureProcess();
        receiver.sendMessage(what, arg1, data);
    }
    
    public static final void start(Context context) {
        Intent intent = new Intent(context, DaemonService.class);
        // The passed context is used only to build the Intent; the service is started from the
        // application context.
        AppContext.getAppContext().startService(intent);
    }
    
    public static final void ensureStarted() {
        ensureProcess();
    }
    
    public static final void stop() {
        if (daemonProcess != null && daemonProcess.isBound()) {
            // The disconnect code -101 is sent only while the transport is still bound.
            receiver.send(-101);
            daemonProcess.close();
        }
        daemonProcess = null;

        Channel channel = Channel.getInstance(DaemonService.ipcKey);
        channel.unregister(receiver);
        channel.clearTransport();

        modules.clear();
    }    
    
    /**
     * The transport is created once and reused; while it is not bound, each call sets it on the
     * channel, registers the receiver, sends the connect code -100 and then opens it.
     */
    private static final Channel ensureProcess() {
        if (daemonProcess == null) {
            daemonProcess = new ServiceTransport(DaemonService.class);
            daemonProcess.getOnConnected().add(noopListener);
            daemonProcess.getOnDisconnected().add(noopListener);
        }

        Channel channel = Channel.getInstance(DaemonService.ipcKey);
        if (!daemonProcess.isBound()) {
            channel.setTransport(daemonProcess);
            channel.register(DaemonService.class.getName(), receiver);
            
            receiver.send(-100);
            daemonProcess.open();
        }
        return channel;
    }
}
