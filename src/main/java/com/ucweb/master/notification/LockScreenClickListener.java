/*
 * Reacts to taps on the lock-screen notification. A body tap opens the main screen with code 7,
 * while the button tap turns on the lock-clean preferences, broadcasts the change and shows a
 * confirmation toast. Every call, for any view id, logs a click event and starts the daemon.
 */
package com.ucweb.master.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.boostbox.BoostBoxToast;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.main.MainActivity;

import mobi.uclean.R;

public final class LockScreenClickListener implements NotificationClickListener {
    @Override
    public final void onEvent(int viewId, Context context) {
        // A null context fails this assertion before any branch runs.
        Preconditions.assertThat(context != null, "");
        if (viewId == NotificationBuilder.noViewId) {
            MainActivity.start(context, 7);
        } else if (viewId == R.id.notification_btn) {
            SharedPreferences preferences =
                    PrefsUtils.getPrefs("lock_clean");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("lock_clean_enable", true);
            editor.putBoolean("lock_clean_tried", true);
            editor.putBoolean("lock_clean_whitelist", true);
            editor.putBoolean("lock_clean_showtips", true);
            // commit writes synchronously, so all four flags are stored before the broadcast below
            // lets receivers read them.
            editor.commit();
            Log2.logEvent("LockScreen.UV");
            Intent intent = new Intent("com.ucweb.master.lock_clean_switch");
            AppContext.getAppContext().sendBroadcast(intent);

            BoostBoxToast.makeText(AppContext.getResources()
                    .getString(R.string.settings_lock_clean_enable_tips)).show();
        }
        Log2.logEvent("Alert.LockScreenClick");
        DaemonModule.start(context);
    }
}
