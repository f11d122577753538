/*
 * Receiver for three system broadcasts. Boot completion starts DaemonModule, and a date change
 * records the current time through MemoryUtils. On shutdown it adds each stored package's traffic
 * since boot to that package's total in the netflow table. That update runs on its own thread,
 * away from the thread that delivers the broadcast.
 */
package com.ucweb.master.utils.component;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;

import com.ucweb.base.app.BroadcastReceiverBase;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.master.daemon.DaemonModule;
import com.ucweb.master.main.RalrelinProcess;
import com.ucweb.master.model.FileEntry;
import com.ucweb.master.storage.NetflowDatabase;
import com.ucweb.master.utils.MemoryUtils;

public class BootReceiver extends BroadcastReceiverBase {

    @Override
    public final void onReceiveIntent(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                DaemonModule.start(context);
            } else if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
                // Per-uid TrafficStats byte counts need API 8, so older levels skip the flow
                // update.
                if (SdkVersion.atLeast(8)) {
                    new Thread(new Runnable() {
                        // adds the traffic counted since boot to the stored flow of each package
                        @Override
                        public final void run() {
                            NetflowDatabase netflowDatabase = NetflowDatabase.getInstance();
                            SQLiteDatabase writableDatabase = netflowDatabase.getWritableDatabase();
                            // Rows are read by column index: 1 is the package name, 2 the uid and
                            // 4 the stored flow.
                            Cursor rawQuery = writableDatabase.rawQuery("select * from netflow", null);
                            try {
                                if (rawQuery != null) {
                                    while (rawQuery.moveToNext()) {
                                        // FileEntry serves as a carrier here: name holds the
                                        // package, state the uid, modifiedTime the bytes since
                                        // boot and size the new total.
                                        FileEntry fileEntry = new FileEntry();
                                        fileEntry.setName(rawQuery.getString(1));
                                        fileEntry.setState(rawQuery.getInt(2));
                                        fileEntry.setModifiedTime(TrafficStats.getUidRxBytes(fileEntry.getState()) + TrafficStats.getUidTxBytes(fileEntry.getState()));
                                        // TrafficStats reports a negative value when a count is
                                        // unavailable, so only positive traffic is added; a stored
                                        // flow of 1000 with 250 bytes since boot writes 1250.
                                        if (fileEntry.getModifiedTime() > 0) {
                                            fileEntry.setSize(rawQuery.getLong(4) + fileEntry.getModifiedTime());
                                            // Rows are matched by packagename, so all rows sharing
                                            // that name receive the same value.
                                            writableDatabase.execSQL("update netflow set flow=? where packagename=?", new Object[]{Long.valueOf(fileEntry.getSize()), fileEntry.getName()});
                                        }
                                    }
                                }
                                if (rawQuery != null) {
                                    rawQuery.close();
                                }
                                // Every path closes the cursor and the database; an SQLException
                                // is swallowed, while any other throwable is rethrown after the
                                // same cleanup and ends the thread.
                                netflowDatabase.close();
                            } catch (SQLException ignored) {
                                if (rawQuery != null) {
                                    rawQuery.close();
                                }
                                netflowDatabase.close();
                            } catch (Throwable th) {
                                if (rawQuery != null) {
                                    rawQuery.close();
                                }
                                netflowDatabase.close();
                                throw th;
                            }
                        }
                    }).start();
                }
            } else if ("android.intent.action.DATE_CHANGED".equals(action)) {
                MemoryUtils.recordTime(System.currentTimeMillis());
            }
        }
    }

    public BootReceiver() {
        super(false, RalrelinProcess.class);
    }
}
