package com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.executor;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ucweb.base.AppContext;
import com.ucweb.base.cache.Channel;
import com.ucweb.base.cache.Receiver;
import com.ucweb.master.base.androidsettings.auto.AccessibilityTaskHandler;
import com.ucweb.master.base.androidsettings.auto.ActivityLaunchpad;

import java.util.ArrayList;

/**
 * Force-stops apps through the system's app settings: for each package of message 30001 it opens
 * the app's details screen, presses "Force stop" and confirms. Replies to SuperBoostKiller: 20005
 * show the mask, 20002 next app, 20003 all done, 20004 abandoned.
 */
public final class ForceStopExecutor extends AccessibilityTaskHandler {
    static final String SETTINGS_PACKAGE = "com.android.settings";

    private ArrayList<String> packages = new ArrayList<String>();
    private int index = -1;
    private boolean confirming;
    private boolean done;

    private final Receiver receiver = new Receiver(false) {
        @Override
        public final void onMessage(int what, int arg1, Bundle data) {
            if (what == 30001 && data != null && data.getStringArrayList("packages") != null) {
                packages = data.getStringArrayList("packages");
                index = -1;
                done = false;
                send(20005);
                next();
            }
        }
    };

    public ForceStopExecutor() {
        Channel.getInstance(10001).register(ForceStopExecutor.class.getName(), receiver);
    }

    void send(int what) {
        receiver.sendMessage(what, 0, null);
    }

    /** Opens the next app's details screen, or reports the end of the list. */
    final void next() {
        if (++index > 0) {
            send(20002);
        }
        confirming = false;
        if (index >= packages.size()) {
            finish(20003);
            return;
        }
        ActivityLaunchpad.launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packages.get(index), null)));
    }

    private void finish(int reply) {
        if (!done) {
            done = true;
            send(reply);
            Channel.getInstance(10001).unregister(receiver);
        }
    }

    @Override
    public final void onReset() {
        finish(20004);
    }

    @Override
    public final boolean matchesEvent(AccessibilityEvent event) {
        return !done && index >= 0 && SETTINGS_PACKAGE.equals(String.valueOf(event.getPackageName()));
    }

    /** On the details screen presses "Force stop" (a disabled one means nothing runs); in the dialog, OK. */
    @Override
    public final void onEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = event.getSource();
        if (!confirming) {
            AccessibilityNodeInfo button = find(root, settingsText("force_stop", "Force stop"), null);
            if (button == null) {
                return;
            }
            if (button.isEnabled() && button.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                confirming = true;
            } else {
                next();
            }
        } else {
            AccessibilityNodeInfo ok = find(root, null, "android:id/button1");
            if (ok != null && ok.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                next();
            }
        }
    }

    /** The first node in the window's tree that shows the text or has the view id. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String text, String viewId) {
        if (node == null) {
            return null;
        }
        CharSequence shown = node.getText();
        if ((text != null && shown != null && text.equalsIgnoreCase(shown.toString()))
                || (viewId != null && viewId.equals(node.getViewIdResourceName()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), text, viewId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The Settings app's own (translated) label, or the English one. */
    private static String settingsText(String name, String fallback) {
        try {
            Resources res = AppContext.getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = res.getIdentifier(name, "string", SETTINGS_PACKAGE);
            if (id != 0) {
                return res.getString(id);
            }
        } catch (Exception e) {
            // no Settings app to read from
        }
        return fallback;
    }
}
