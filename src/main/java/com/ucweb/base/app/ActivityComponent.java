/*
 * Adds empty hooks for new intents, activity results and key presses on top of ActivityController;
 * ActivityBase calls them while this component is attached.
 */
package com.ucweb.base.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

public abstract class ActivityComponent extends ActivityController {

    public ActivityComponent(Activity activity, Class<? extends AppListener> callbacksClass) {
        super(activity, callbacksClass);
    }

    protected void onIntent(Intent intent) {
    }

    protected void onResultReceived(int requestCode, int resultCode) {
    }

    /**
     * Returning true consumes the key, so ActivityBase skips the default activity handling.
     */
    protected boolean onKeyPressed(int keyCode, KeyEvent event) {
        return false;
    }
}
