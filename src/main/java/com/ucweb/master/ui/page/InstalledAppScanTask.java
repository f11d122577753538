/*
 * Loads installed apps in the background and streams each one to WhiteListPage as a ShortcutItem.
 * An item starts out selected when the page's listener reports its package as excluded. Each item
 * joins the page list and the adapter is redrawn; when the scan finishes, the page's
 * completeRunnable runs.
 */
package com.ucweb.master.ui.page;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.ucweb.base.AppContext;
import com.ucweb.master.model.ShortcutItem;

import java.util.List;

final class InstalledAppScanTask extends AsyncTask {
    final WhiteListPage page;

    @Override
    protected final Object doInBackground(Object... params) {
        return loadInstalledApps();
    }

    /**
     * This also runs after the early returns for an unreadable package list or a set loading flag.
     */
    @Override
    protected final void onPostExecute(Object result) {
        if (this.page.completeRunnable != null) {
            this.page.completeRunnable.run();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... object) {
        // publishProgress is given a ShortcutItem array where Object... is expected, so that array
        // itself arrives here and the cast holds.
        ShortcutItem[] items = (ShortcutItem[]) object;
        if (items != null && items.length > 0) {
            ShortcutItem item = items[0];
            // Selected apps go to the top of the list
            if (item.isSelected()) {
                // Inserting at index 0 puts later selected apps above earlier ones. Selecting A
                // and then B gives B, A, followed by unselected apps in scan order.
                this.page.items.add(0, item);
            } else {
                this.page.items.add(item);
            }
            this.page.adapter.notifyDataSetChanged();
        }
        super.onProgressUpdate(items);
    }

    private InstalledAppScanTask(WhiteListPage whiteListPage) {
        this.page = whiteListPage;
    }

    InstalledAppScanTask(WhiteListPage whiteListPage, byte unused) {
        this(whiteListPage);
    }

    private Integer loadInstalledApps() {
        PackageManager pm = AppContext.getPackageManager();

        List<PackageInfo> infos = null;
        try {
            infos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception ignored) {
        }
        if (infos == null) {
            return null;
        }
        for (PackageInfo info : infos) {
            // The scan stops as soon as the page's loading flag becomes true.
            if (this.page.loading) {
                return null;
            }

            ApplicationInfo appInfo = info.applicationInfo;
            if (appInfo != null && appInfo.sourceDir != null
                    && !appInfo.packageName.equals(AppContext.getAppContext().getPackageName())) {
                ShortcutItem shortcut = new ShortcutItem();
                shortcut.setTitle(appInfo.packageName);
                shortcut.setSubtitle(appInfo.loadLabel(pm).toString().trim());
                Drawable icon = null;
                // If loading the icon runs out of memory, the icon stays null and WhiteListAdapter
                // shows the system default app icon instead.
                try {
                    icon = appInfo.loadIcon(pm);
                } catch (OutOfMemoryError ignored) {
                }
                shortcut.setIcon(icon);
                shortcut.setSelected(this.page.pageListener.isExcluded(shortcut.getTitle()));
                publishProgress(new ShortcutItem[]{shortcut});
            }
        }
        return null;
    }
}
