/*
 * Hosts the boost screen for OneTapBoostActivity inside the process given to the base component.
 */
package com.ucweb.master.memboost.onetapboost;

import com.ucweb.base.app.ActivityBase;
import com.ucweb.base.app.ActivityComponent;
import com.ucweb.base.app.ActivityController;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.main.RalrelinProcess;

/**
 * Runs in RalrelinProcess. The activity finishes as soon as it stops, and the daemon module is
 * stopped when it is destroyed.
 */
public final class OneTapBoostDelegate
        extends ActivityComponent
{

    private final ActivityBase activity;

    public OneTapBoostDelegate(ActivityBase activitybase)
    {
        super(activitybase, RalrelinProcess.class);
        // Kept so that onStop can finish the activity.
        activity = activitybase;
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        DaemonModule.stop();
    }

    @Override
    protected final void onPreviousAttached(ActivityController activitycontroller)
    {
        super.onPreviousAttached(activitycontroller);
        // Sends command 1, the command OneTapBoostController.handleEvent acts on, to start a
        // boost.
        InstanceCache.getInstance(OneTapBoostLauncher.class).ensureProcess();
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
        activity.finish();
    }
}
