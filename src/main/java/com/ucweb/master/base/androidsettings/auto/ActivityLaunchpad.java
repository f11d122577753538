/*
 * Starts activities from the application context, using this activity as a relay when no activity
 * is current or no intent is given. The relay starts the intent wrapped in its extra with no
 * transition, and finishes itself only when there is no target or starting it throws.
 */
package com.ucweb.master.base.androidsettings.auto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ucweb.base.AppContext;

public class ActivityLaunchpad extends Activity {
    public static void launch(Intent intent) {
        if (AppContext.getCurrentActivity() == null || intent == null) {
            // A null intent still opens the relay, which then finds no target and finishes.
            intent = new Intent(AppContext.getAppContext(), ActivityLaunchpad.class).putExtra("android.intent.extra.INTENT", intent).addFlags(335872000);
        }
        try {
            // Required because the start comes from the application context rather than an
            // activity; any launch failure is swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getAppContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void launchTarget(Intent launchIntent) {
        try {
            Intent targetIntent = (Intent) launchIntent.getParcelableExtra("android.intent.extra.INTENT");
            if (targetIntent != null) {
                startActivity(targetIntent);
                overridePendingTransition(0, 0);
                return;
            }
        } catch (Exception e) {
        }
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchTarget(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchTarget(intent);
    }
}
