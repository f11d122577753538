package com.ucweb.master.floatwidget;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.master.daemon.DaemonWorker;
import com.ucweb.master.floatwidget.window.FloatWidgetHost;

/**
 * Daemon worker that owns the float widget window and passes the commands to it.
 */
public class FloatWidgetService extends DaemonWorker {
    /** Daemon commands */
    public static final int CMD_ENSURE_PROCESS = 100;
    public static final int CMD_ENABLE_WIDGET  = 101;
    public static final int CMD_DISABLE_WIDGET = 102;
    public static final int CMD_RUN_ACTION     = 103;

    FloatWidgetHost widget;

    final void ensureWidget() {
        // Created on first use; every path that reaches the window goes through here.
        if (widget == null) {
            widget = new FloatWidgetHost(AppContext.getAppContext());
        }
    }

    /** Set widget to be shown, if it is hidden. */
    public final void show() {

        // Ensure the widget is created
        ensureWidget();

        widget.handleCommand(CMD_ENABLE_WIDGET);
    }

    /** Handle the commands come from the DaemonModule */
    @Override protected final void handleEvent(int cmd, int status) {

        // Ensure the widget
        ensureWidget();

        // Pass the command to the widget
        widget.handleCommand(cmd);

        // After CMD_DISABLE_WIDGET is passed on, the window is dropped and the next command
        // creates a new one. A disable with no window first creates one just to pass the command.
        switch(cmd) {
            case CMD_DISABLE_WIDGET : widget = null; break;
        }
    }

    /** A callback that passes CMD_RUN_ACTION to the widget */
    private final Subscriber actionListener = new Subscriber() {
        @Override
        public void run() {
            // The action may arrive after a disable, so the window is recreated if needed.
            ensureWidget();
            widget.handleCommand(CMD_RUN_ACTION);
        }
    };


    public final Subscriber getCallback() {
        return actionListener;
    }

}
