package com.ucweb.master.notification;

import android.content.Context;

import com.ucweb.base.annotation.DoNotObfuscateM;

/**
 * NotificationClickListener for Notification.
 */
public interface NotificationClickListener {

    /**
     * Event called.
     *
     * @param viewId  View[{@link Integer}] which clicked on Notification.
     * @param context Context[{@link android.content.Context}]
     */
    @DoNotObfuscateM
    public void onEvent(int viewId, Context context);
}
