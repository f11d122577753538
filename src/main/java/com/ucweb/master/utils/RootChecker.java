/*
 * Requests root through RootShell on a background task and installs the tool once root is granted.
 * It then re-tests root and notifies a single RootListener. The listener lives in a static field,
 * so calling startRootCheck again before the first run finishes replaces it; only the latest
 * listener is called.
 */
package com.ucweb.master.utils;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.base.mount.StatusListener;

public final class RootChecker {

    static RootListener rootListener;

    /**
     * Reports true only when RootShell gives status 1; every other status maps to false.
     */
    public static void checkRootAccess(final Consumer<Boolean> callback) {
        RootShell.testRoot(new StatusListener() {
            @Override
            public final void onStatus(int status) {
                callback.accept(status == 1);
            }
        });
    }

    public static void markGuideNotShown() {
        PrefsUtils.putBoolean("default",
                "guide_shown", false);
    }

    private static int stateFlag = 1;

    public static void startRootCheck(final RootListener callback) {
        rootListener = callback;
        // The su_found event is logged on every call, before any root test runs.
        Log2.logEventWithArgs("main.info", "main.root", "su_found");
        new AsyncTask2() {
            @Override
            protected final void doInBackground(Object nil) {
                RootShell.gainRoot(new StatusListener() {
                    @Override
                    public final void onStatus(int status) {
                        boolean rdyFlag = status == 1;
                        // Once ensureUctool's callback sets the hasTool flag, later checks skip
                        // the install.
                        if (rdyFlag && !PrefsUtils.getBoolean("default", "hasTool", false)) {
                            RootShell.ensureUctool(new Consumer<Boolean>() {
                                @Override
                                public final void accept(Boolean obj) {
                                    PrefsUtils.putBoolean("default", "hasTool", true);
                                    finish(null);
                                }
                            });
                        }
                        finish(null);
                    }
                });
            }

            @Override
            protected final void onPostExecute(Object result) {
                // The listener is called whether or not root was gained; only the log event
                // depends on the result. Clearing the listener afterwards keeps it from firing
                // twice.
                checkRootAccess(new Consumer<Boolean>() {
                    @Override
                    public final void accept(Boolean obj) {
                        if (obj == true) {
                            Log2.logEventWithArgs("main.info", "main.root", "root_gained");
                        }
                        if (null != rootListener) {
                            rootListener.onRootGained();
                            rootListener = null;
                        }
                    }
                });
            }

        }.execute();
    }
}
