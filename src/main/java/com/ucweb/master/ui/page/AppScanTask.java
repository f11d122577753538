/*
 * Searches the backup directory in the background for APK files and feeds matching ones, one at a
 * time, into the recycle page's list. compute walks the tree recursively and builds an AppItem for
 * each parsed APK whose status is 2 or 3, then publishes it. onProgressUpdate appends each item to
 * the page's recycleList and refreshes the adapter. When the task ends, onPostExecute shows the
 * page's empty view if the list is still empty.
 */
package com.ucweb.master.ui.page;

import java.io.File;

import com.ucweb.base.async.SimpleTask;
import com.ucweb.master.base.BackupConfig;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.utils.component.ApkInfo;
import com.ucweb.master.utils.component.ApkInfoParser;

import mobi.uclean.R;

final class AppScanTask extends SimpleTask {
	final AppRecyclePage page;

	@Override
	protected final Object compute(Object data) {
		File[] files = new File(BackupConfig.backupPath).listFiles();
		if (files != null) {
			for (File file : files) {
				// Cancellation is checked only between top-level entries, so a subtree that has
				// started is scanned to the end first.
				if (isCancelRequested()) {
					return null;
				}
				scanFile(file, 0);
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Object result) {

		if (null != this.page.recycleList)
			if (this.page.recycleList.size() == 0) {

				this.page.emptyView.setText(R.string.recyle_not_scan_app);
				this.page.showEmptyView();

			}

	}

	@Override
	protected final void onProgressUpdate(Object result) {
		AppItem item = (AppItem) result;
		if (null != item) {
			page.recycleList.add(item);
			page.adapter.notifyDataSetChanged();
		}
	}

	private AppScanTask(AppRecyclePage parent) {
		page = parent;
	}

	/**
	 * The byte argument is ignored. This constructor only gives package code a way to create the
	 * task.
	 */
	AppScanTask(AppRecyclePage parent, byte unused) {
		this(parent);
	}

	private void scanFile(File f, int depth) {
		if (f.isFile() && !f.isHidden()) {
			String packageName = f.getName();
			if (packageName != null && packageName.length() != 0 && ApkInfoParser.isApkFile(f)) {
				AppItem item = new AppItem();
				item.setPackageName(packageName);
				item.setSummary(f.getAbsolutePath());
				ApkInfo info = ApkInfoParser.parseApkFile(f);
				item.setIcon(info.icon);
				// The file name set above is overwritten here by the package name parsed from the
				// APK.
				item.setPackageName(info.packageName);
				item.setVersionName(f.getAbsolutePath());
				item.setSize(f.length());
				item.setLevel(info.status);
				// Status 2 becomes level 4 and status 3 becomes level 2. Other statuses are never
				// published. The path swaps every ".apk" for ".odex", so "/b/x.apk" becomes
				// "/b/x.odex".
				switch (item.getLevel()) {
				case 2:
					item.setLevel(4);
					item.setCategory(page.getResources().getString(R.string.app_not_install_tip));
					item.setPath(item.getSummary().replace(".apk", ".odex"));
					publishProgress(item);
					break;
				case 3:
					item.setLevel(2);
					item.setCategory(page.getResources().getString(R.string.app_install_version_hight_tip));
					item.setPath(item.getSummary().replace(".apk", ".odex"));
					publishProgress(item);
					break;
				}
			}
		} else if (depth != 3) {
			// This branch is reached for directories and for hidden files. listFiles returns null
			// for a file, so only directories recurse. Entries at depth 3 are checked as files,
			// but directories at that depth are not opened.
			File[] files = f.listFiles();
			if (files != null && files.length != 0) {
				for (File subFile : files) {
					scanFile(subFile, depth + 1);
				}
			}
		}
	}
}
