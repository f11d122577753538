/*
 * Runs inside the daemon service and links client messages to worker objects. On attach it
 * installs a binder transport on the IPC channel keyed by DaemonService.ipcKey, then registers the
 * message receiver. It then creates the memory, shake, float-widget and scan workers, starting
 * some of them according to stored preferences. An incoming message whose bundle carries a
 * non-blank DAEMON_NAME goes to the worker of that class name, which is built on demand. Workers
 * answer through onDaemonEvent, which sends back on the same receiver. On detach the receiver and
 * transport are removed, the started workers are switched off and the worker map is emptied.
 */
package com.ucweb.master.daemon;

import android.os.Bundle;
import android.os.IBinder;

import com.ucweb.base.app.AppService;
import com.ucweb.base.cache.BinderTransport;
import com.ucweb.base.cache.Channel;
import com.ucweb.base.cache.Receiver;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.base.platform.Reflect;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.fileclean.model.scan.ScanService;
import com.ucweb.master.floatwidget.FloatWidgetService;
import com.ucweb.master.memboost.lockscreen.MemoryBooster;
import com.ucweb.master.memboost.shake.ShakeController;
import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;

import java.util.HashMap;

public class DaemonController extends AppService implements DaemonCallback {
    static final String TAG = DaemonController.class.getSimpleName();

    final DaemonService service;
    
    private BinderTransport messenger;

    /**
     * Static, so it is shared by every controller instance in the process; onDetached empties it
     * so a later attach builds fresh workers.
     */
    private static HashMap<String, DaemonWorker> workers = new HashMap<String, DaemonWorker>();
    
    public DaemonController(DaemonService service) {
        super(RalrelinProcess.class);
        this.service = service;
    }
    
    @Override
    public final void onAttached() {
        super.onAttached();
        // onBind returns this transport's binder, so onBind relies on onAttached having run first.
        messenger = new BinderTransport();

        Channel channel = Channel.getInstance(DaemonService.ipcKey);
        channel.setTransport(messenger);
        channel.register(DaemonService.class.getName(), messageListener);

        ThemeManager.getTheme().apply(DefaultTheme.INSTANCE);
        
        // Workers are created before any start call so each already has this controller as its
        // callback when it starts.
        MemoryBooster memoryBooster = (MemoryBooster) getOrCreateWorker(MemoryBooster.class.getName());
        if (PrefsUtils.getBoolean("lock_clean", "lock_clean_enable", false)) {
            memoryBooster.start();
        } else {
            // with lock-screen boost off, the booster watches the battery instead
            ((DaemonWorker) memoryBooster).handleEvent(3, -1);
        }
        
        ShakeController shakeController = (ShakeController) getOrCreateWorker(ShakeController.class.getName());
        if (PrefsUtils.getBoolean("lock_clean", "shake_state_cache", false)) {
            shakeController.start();
        }
        
        FloatWidgetService widgetService = (FloatWidgetService) getOrCreateWorker(FloatWidgetService.class.getName());
        if (shakeController != null) {
            // The widget's callback is added to the shake controller's dialog helper, so the
            // widget must exist before this line.
            shakeController.getDialogHelper().add(widgetService.getCallback());
        }

        if (PrefsUtils.getBoolean("QuickSettings", "show_float_widget", true)) {
            widgetService.show();
        }
        
        // create the file scan worker
        getOrCreateWorker(ScanService.class.getName());
    }

    @Override
    public final IBinder onBind() {
        // The binder given to the client is the transport that the channel uses to reach
        // messageListener.
        return messenger.getBinder();
    }
    
    @Override
    public final void onDetached() {
        Channel channel = Channel.getInstance(DaemonService.ipcKey);
        channel.unregister(messageListener);
        channel.clearTransport();
        
        // The workers that onAttached started are switched off first, with the commands that turn
        // them off: their screen listener, sensor, receiver and widget window would outlive the
        // service, and the next attach would start them a second time.
        stopWorker(MemoryBooster.class, 2);
        stopWorker(ShakeController.class, 12);
        stopWorker(FloatWidgetService.class, FloatWidgetService.CMD_DISABLE_WIDGET);
        workers.clear();
    }
    
    @Override
    public final void onDaemonEvent(int what, int arg1, Bundle data) {
        // Worker events go back to the client over the same channel; the bundle already carries
        // DAEMON_NAME, set by DaemonWorker.sendEvent.
        messageListener.sendMessage(what, arg1, data);
    }
    
    /**
     * Builds the worker by reflection with no constructor arguments, sets this controller as its
     * callback and caches it under the class name, so later calls with the same name return the
     * same instance.
     */
    private DaemonWorker getOrCreateWorker(String daemonName) {
        DaemonWorker worker = workers.get(daemonName);
        if (worker == null) {
            worker = (DaemonWorker) Reflect.newInstanceByName(daemonName, new Object[0]);
            worker.setCallback(this);
            workers.put(daemonName, worker);
        }
        return worker;
    }

    /**
     * Does nothing when the worker was never created, so detaching before a worker exists is
     * harmless.
     */
    private static void stopWorker(Class<? extends DaemonWorker> workerClass, int command) {
        DaemonWorker worker = workers.get(workerClass.getName());
        if (worker != null) {
            worker.handleEvent(command, -1);
        }
    }

    private final Receiver messageListener = new Receiver(true) {
        @Override
        public final void onMessage(int what, int arg1, Bundle data) {
            boolean dispatch = false;
            switch (what) {
                /* -100 and -101 are sent by the client when it connects and disconnects */
                case -100: {
                    break;
                }
                case -101: {
                    break;
                }
                // -102 stops the whole daemon service; its own data is never dispatched.
                case -102: {
                    service.stopSelf();
                    break;
                }
                default: {
                    dispatch = true;
                    break;
                }
            }
            // Any other code reaches a worker only when the bundle is present and names one;
            // otherwise the message is dropped.
            if (dispatch && data != null) {
                String daemonName = data.containsKey("DAEMON_NAME") ? data.getString("DAEMON_NAME") : null;
                if (StringUtils.isBlank(daemonName)) {
                    // no daemon to dispatch to
                } else {
                    getOrCreateWorker(daemonName).handleEvent(what, arg1);
                }
            }
        }
    };

}
