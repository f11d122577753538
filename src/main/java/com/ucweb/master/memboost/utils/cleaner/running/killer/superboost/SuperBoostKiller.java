/*
 * Force-stops a list of apps with a background worker and an on-screen mask, then follows the
 * automated flow through messages. kill resets the shared state, builds a fresh mask and runs a
 * SuperBoostKillWorker, which fills killedItems and starts the flow. messageListener advances or
 * re-shows the mask on progress messages. On finishing messages it releases resources, reports
 * onFinish and dismisses the mask 350 ms later. startKill cancels the run.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer.superboost;

import android.os.Bundle;
import android.os.PowerManager;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.cache.Receiver;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.base.androidsettings.auto.AutoExecutorClient;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.memboost.utils.cleaner.running.killer.ProcessKiller;
import com.ucweb.master.ui.view.OverlayWindowView;

import java.util.ArrayList;
import java.util.List;

public final class SuperBoostKiller extends ProcessKiller {
    PowerManager.WakeLock wakeLock;
    ArrayList<RunningProcess> killedItems = new ArrayList();
    private SuperBoostKillWorker worker;
    boolean cancelled = false;
    SuperBoostMaskView maskView;
    OverlayWindowView maskWindow;
    /**
     * The worker subscribes this receiver under the ForceStopExecutor tag, and releaseResources
     * unsubscribes it.
     */
    Receiver messageListener = new Receiver(false) {
        @Override
        public final void onMessage(int msg, int status, Bundle bundle) {
            switch(msg) {
            // 20003 and 20004 are handled identically: the wake lock and subscription are released
            // first, then onFinish fires, and the mask is removed 350 ms later on the main looper.
            case 20003:
                releaseResources();
                if(listener != null) {
                    listener.onFinish();
                }

                MainLooperScheduler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        dismissView();
                    }
                }, 350L);
                break;
            case 20004:
                releaseResources();
                if(listener != null) {
                    listener.onFinish();
                }

                MainLooperScheduler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        dismissView();
                    }
                }, 350L);
                break;
            // Dismisses the mask at once, then falls through to default, which does nothing more.
            case 20006:
                dismissView();
            default:
                break;
            case 20002:
                if(maskView != null) {
                    maskView.nextItem();
                }
                break;
            // Re-shows the mask window only while it still exists; after dismissView it is null
            // and the message is ignored.
            case 20005:
                if(maskWindow != null) {
                    maskWindow.show();
                }
            }

        }
    };

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public final void kill(List<RunningProcess> processInfoList) {
        // Each run starts with killedItems empty and cancelled false, so an earlier run's state
        // does not reach the new worker.
        cancelled = false;
        killedItems.clear();
        // A new mask view is built for every run, so its counter and toggle state start fresh.
        maskView = new SuperBoostMaskView(AppContext.getCurrentActivity());
        maskWindow = new OverlayWindowView(maskView);
        worker = new SuperBoostKillWorker(this);
        worker.execute(processInfoList);
    }

    @Override
    public final void startKill() {
        // Ends the current run. The worker sees cancelled at its next check, while the wake lock,
        // subscription and mask are dropped right away.
        cancelled = true;
        worker.cancel();
        releaseResources();
        dismissView();
    }

    final void dismissView() {
        // A second call finds maskWindow null and does nothing.
        if(maskWindow != null) {
            maskWindow.dismiss();
            maskWindow = null;
        }
    }

    final void releaseResources() {
        // Nulling the field after release means repeated calls, such as a finish message after a
        // cancel, release the lock only once.
        if(wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        // Unsubscribe and requestStop run on every call, even when the worker never subscribed.
        AutoExecutorClient autoExecutorClient = InstanceCache.getInstance(AutoExecutorClient.class);
        autoExecutorClient.unsubscribe(messageListener);
        autoExecutorClient.requestStop();
    }
}
