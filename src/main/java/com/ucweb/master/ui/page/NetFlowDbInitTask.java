/*
 * Builds the initial network usage table. The background step collects each user-installed app
 * other than this one, with its label, icon, uid and total traffic. Each entry is added to the
 * page's list, which is re-sorted and redrawn per item. Afterwards, entries whose package is not
 * yet in the netflow table are inserted, and a preference flag records that the initial fill ran.
 */
package com.ucweb.master.ui.page;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.model.FileEntry;
import com.ucweb.master.storage.NetflowDatabase;
import com.ucweb.master.utils.ImageUtils;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.master.utils.comparators.TotalFlowComparator;

import java.util.Collections;
import java.util.List;

final class NetFlowDbInitTask extends SimpleTask {
    final DataUsagePage page;

    @Override
    protected final Object compute(Object data) {
        return initTaskState();
    }

    /**
     * With no collected entries, nothing is written and the AppNetFlowDBInit flag stays unset.
     */
    @Override
    protected final void onPostExecute(Object data) {
        if (this.page.usageList == null || this.page.usageList.size() <= 0) {
            return;
        }
        Cursor cursor;

        NetflowDatabase db = NetflowDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        for (FileEntry entry : this.page.usageList) {
            cursor = database.rawQuery("select * from netflow where packagename = ?", new String[]{entry.getName()});
            try {
                // Only record apps that are not stored yet
                if (cursor == null || cursor.getCount() == 0) {
                    // Column mapping: appname takes the label from getPath, packagename takes
                    // getName, uid takes getState, icon takes getData, and flow takes getSize.
                    database.execSQL("insert into netflow (appname,packagename,uid,icon,flow) values(?,?,?,?,?)",
                            new Object[]{entry.getPath(), entry.getName(), entry.getState(), entry.getData(), entry.getSize()});
                }
            } catch (SQLException ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        db.close();

        // The flag is set even when individual inserts failed, because SQLException is swallowed
        // row by row.
        PrefsUtils.putBoolean("default", "AppNetFlowDBInit", true);
    }

    @Override
    protected final void onProgressUpdate(Object data) {
        FileEntry item = (FileEntry) data;
        this.page.usageList.add(item);
        // Sorting with TotalFlowComparator after each add keeps the visible list ordered while
        // entries are still arriving.
        Collections.sort(this.page.usageList, new TotalFlowComparator());
        this.page.adapter.notifyDataSetChanged();
    }

    private NetFlowDbInitTask(DataUsagePage dataUsagePage) {
        this.page = dataUsagePage;
    }

    NetFlowDbInitTask(DataUsagePage dataUsagePage, byte unused) {
        this(dataUsagePage);
    }

    @SuppressLint("NewApi")
    private Integer initTaskState() {
        PackageManager pm = AppContext.getPackageManager();
        List<PackageInfo> infos = null;
        try {
            infos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception ignored) {
            return null;
        }

        String pkg = AppContext.getAppContext().getPackageName();
        for (PackageInfo info : infos) {
            // Cancellation is checked once per package, so a stop request takes effect before the
            // next app is processed.
            if (isCancelRequested()) {
                return null;
            }

            if (info.packageName.equals(pkg)) {
                continue;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            if (PackageUtils.isUserApp(appInfo) && appInfo.sourceDir != null) {
                FileEntry item = new FileEntry();
                Drawable image = null;
                try {
                    image = appInfo.loadIcon(pm);
                } catch (OutOfMemoryError e) {
                }
                item.setData(ImageUtils.fromDrawable(image));
                item.setPath(appInfo.loadLabel(pm).toString());
                item.setName(appInfo.packageName);
                item.setState(appInfo.uid);
                // Traffic is received plus sent bytes for the uid; for example, 1000 received and
                // 500 sent give 1500. On devices without per-uid stats, each call returns
                // TrafficStats.UNSUPPORTED (-1).
                item.setSize(TrafficStats.getUidRxBytes(item.getState()) + TrafficStats.getUidTxBytes(item.getState()));
                publishProgress(item);
            }
        }
        return null;
    }
}
