/*
 * Handles the device-unlock broadcast and two download broadcasts. On USER_PRESENT it runs
 * StorageAlertChecker and records the time through MemoryUtils. When a download finishes, it
 * queries DownloadManager and, if the download succeeded, opens the package installer on the
 * downloaded file. When a download notification is clicked, it opens the system downloads list.
 * register and unregister manage one shared static instance that listens only for USER_PRESENT.
 */
package com.ucweb.master.utils.component;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.ucweb.base.app.BroadcastReceiverBase;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.main.RalrelinProcess;
import com.ucweb.master.utils.MemoryUtils;

import java.io.File;

public class UserPresentReceiver extends BroadcastReceiverBase {
    private static String TAG = UserPresentReceiver.class.getSimpleName();
    /**
     * registerReceiver and unregisterReceiver must receive the same instance, so both use this
     * field.
     */
    private static BroadcastReceiverBase receiver = new UserPresentReceiver();
    private static boolean registered = false;

    @TargetApi(11)
    @Override
    public final void onReceiveIntent(Context context, Intent intent) {
        String tag = TAG;
        new StringBuilder("onReceive: ").append(intent);
        if (!(context == null || intent == null)) {
            String action = intent.getAction();
            if (action != null && action.equals("android.intent.action.USER_PRESENT")) {
                String presentTag = TAG;
                new StringBuilder("user present ").append(intent.toString());
                InstanceCache.getInstance(StorageAlertChecker.class).check();
                MemoryUtils.recordTime(System.currentTimeMillis());
            }
            if (action.equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                String downloadTag = TAG;
                DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
                // The id defaults to 0 when the extra is missing.
                long longExtra = intent.getLongExtra("extra_download_id", 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(longExtra);
                Cursor cursor = downloadManager.query(query);
                // status 8: the download succeeded, so offer to install the apk
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("status")) == 8) {
                    // getColumnIndex returns -1 when the column is absent, and in that case
                    // nothing is started.
                    if (cursor.getColumnIndex("local_filename") >= 0) {
                        String filePath = cursor.getString(cursor.getColumnIndex("local_filename"));
                        String pathTag = TAG;
                        new StringBuilder("filePath: ").append(filePath);
                        // The downloaded path becomes a file Uri typed as an APK archive, so the
                        // VIEW intent opens the installer.
                        Uri apkUri = Uri.fromFile(new File(filePath));
                        Intent installIntent = new Intent("android.intent.action.VIEW");
                        // Starting an activity from a receiver's context needs
                        // FLAG_ACTIVITY_NEW_TASK, because there is no calling task to join.
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        context.startActivity(installIntent);
                    } else {
                        String missingTag = TAG;
                    }
                }
            }
            if (action.equals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")) {
                String clickTag = TAG;
                // Opens the system list of downloads in a new task.
                Intent downloadsIntent = new Intent("android.intent.action.VIEW_DOWNLOADS");
                downloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(downloadsIntent);
            }
        }
    }

    public UserPresentReceiver() {
        super(false, RalrelinProcess.class);
    }

    public static void register(Context context) {
        // A register call made while already registered is ignored, so the receiver is never
        // registered twice.
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.USER_PRESENT");
            context.registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    public static void unregister(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag guards the call.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
