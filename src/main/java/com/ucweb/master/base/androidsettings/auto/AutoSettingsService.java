/*
 * Service-side end of the request channel. When attached, it creates a binder transport, installs
 * it on the shared channel and registers the accessibility service's receiver. Bind requests
 * return that transport's binder, and detaching unregisters the receiver and clears the channel.
 */
package com.ucweb.master.base.androidsettings.auto;

import android.os.IBinder;

import com.ucweb.base.app.AppService;
import com.ucweb.base.cache.BinderTransport;
import com.ucweb.base.cache.Channel;
import com.ucweb.master.main.RalrelinProcess;

/**
 * AutoExecutorService's helper: the service end of channel 10001, where the accessibility
 * service's receiver takes the client's requests.
 */
public final class AutoSettingsService extends AppService {
    final AutoExecutorService service;
    private BinderTransport messenger;

    public AutoSettingsService(AutoExecutorService service) {
        super(RalrelinProcess.class);
        this.service = service;
    }

    @Override
    protected final void onAttached() {
        super.onAttached();
        messenger = new BinderTransport();
        Channel.getInstance(AutoExecutorClient.CHANNEL_ID).setTransport(messenger);
        AutoExecutorAccessibilityService.register();
    }

    @Override
    protected final IBinder onBind() {
        // Depends on onAttached having created the messenger first.
        return messenger.getBinder();
    }

    @Override
    protected final void onDetached() {
        Channel channel = Channel.getInstance(AutoExecutorClient.CHANNEL_ID);
        channel.unregister(AutoExecutorAccessibilityService.receiver);
        channel.clearTransport();
    }
}
