/*
 * Polls the task list on the main thread and turns each change of the front activity into one
 * broadcast that only this app's own receivers get. GlobalActivityStateService owns the handler:
 * restart starts or resets the polling chain, and stop ends it. At most one MSG_CHECK is queued at
 * a time, because restart clears the queue before posting and each handled check posts exactly one
 * successor.
 */
package com.ucweb.master.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * Looks at the activity in front once a second and, each time it changes, broadcasts which kind of
 * app it belongs to: the launcher (HOME), this app (INNER) or another app (OTHER, with the extras
 * "package" and "activity").
 */
public final class ActivityStateHandler extends Handler {

    public static final String ACTION_STATE_HOME = "com.ucweb.master.action.STATE_HOME";
    public static final String ACTION_STATE_INNER = "com.ucweb.master.action.STATE_INNER";
    public static final String ACTION_STATE_OTHER = "com.ucweb.master.action.STATE_OTHER";

    private static final int MSG_CHECK = 1;
    private static final long CHECK_INTERVAL = 1000;

    private final Context context;
    /**
     * The last front component seen. It is null after restart, so the first check after a restart
     * always broadcasts.
     */
    private ComponentName topActivity;

    ActivityStateHandler(Context context) {
        // Bound to the main looper, so checks and broadcasts run on the main thread whichever
        // thread builds the handler.
        super(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Forgets the last activity, so the state in front is broadcast again at once.
     */
    void restart() {
        // The queue is cleared first, so restart never starts a second polling chain beside the
        // one already running.
        removeMessages(MSG_CHECK);
        topActivity = null;
        sendEmptyMessage(MSG_CHECK);
    }

    void stop() {
        removeMessages(MSG_CHECK);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CHECK) {
            checkTopActivity();
            // The next check is posted only after this one finishes, so the gap is CHECK_INTERVAL
            // plus the time the check itself takes.
            sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL);
        }
    }

    private void checkTopActivity() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // No task, a null component or an unchanged component sends nothing, and topActivity keeps
        // its old value.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null
                || tasks.get(0).topActivity.equals(topActivity)) {
            return;
        }
        topActivity = tasks.get(0).topActivity;

        String pkg = topActivity.getPackageName();
        Intent intent;
        // The own package is tested first, so this app counts as INNER even if it also declares a
        // home activity.
        if (pkg.equals(context.getPackageName())) {
            intent = new Intent(ACTION_STATE_INNER);
        } else if (isHomePackage(pkg)) {
            intent = new Intent(ACTION_STATE_HOME);
        } else {
            intent = new Intent(ACTION_STATE_OTHER);
            intent.putExtra("package", pkg);
            intent.putExtra("activity", topActivity.getClassName());
        }
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private boolean isHomePackage(String pkg) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The query runs again on every change, so a launcher installed later is still recognised.
        // Every app with a MAIN/HOME activity counts, not only the default one.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (pkg.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
