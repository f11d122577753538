package com.ucweb.master.floatwidget;

import com.ucweb.master.daemon.DaemonModule;

/**
 * A controller to dispatch the commands to {@link FloatWidgetService}.
 */
public class FloatWidgetController extends DaemonModule<FloatWidgetService> {
    /**
     * Commands from this controller go to FloatWidgetService.
     */
    protected FloatWidgetController() {
        super(FloatWidgetService.class);
    }

    /** A shortcut to ensure the process created */
    public final void ensureProcess() {
        sendCommand(FloatWidgetService.CMD_ENSURE_PROCESS);
    }

    public final void setWidgetEnabled(boolean enabled) {
        // true sends CMD_ENABLE_WIDGET, false sends CMD_DISABLE_WIDGET.
        sendCommand(enabled
                ? FloatWidgetService.CMD_ENABLE_WIDGET
                : FloatWidgetService.CMD_DISABLE_WIDGET
        );
    }
}
