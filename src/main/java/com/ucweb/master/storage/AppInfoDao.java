/*
 * Stores installed-app records in the appinfos table of the shared NetflowDatabase and reads them
 * back as AppItem objects. saveAppInfos inserts only items not yet present and then sets the
 * AppListDBInit preference that isInitialized reports. getAllAppInfos also deletes rows for
 * packages without an APK, along with their startup rows. Each method closes the helper when done.
 */
package com.ucweb.master.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息管理器
 * 
 */
public final class AppInfoDao {

	// 添加列表中尚未保存的应用信息
	public static void saveAppInfos(List<AppItem> entries) {
		// A null or empty list writes nothing and leaves the AppListDBInit flag unset, so
		// isInitialized keeps returning false.
		if (entries != null && entries.size() > 0) {
			NetflowDatabase dbHelper = NetflowDatabase.getInstance();
			SQLiteDatabase database = dbHelper.getWritableDatabase();

			for (AppItem appItem : entries) {
				if (appItem != null) {
					Cursor cursor = null;
					// A failure on one item is swallowed, and the loop moves on to the next item.
					try {
						// The lookup key is getAppName(), and the insert below stores that same
						// value in the packagename column, so a later save of the same item finds
						// it and skips it.
						cursor = database.rawQuery("select * from appinfos where packagename = ?", new String[] { appItem.getAppName() });
						if (cursor == null || cursor.getCount() == 0) {
							database.execSQL("insert into appinfos (appname,packagename,icon,installtime) values(?,?,?,?)", new Object[] { appItem.getPackageName(), appItem.getAppName(), appItem.getData(), appItem.getTimestamp() });
						}
					} catch (Exception e) {
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}

			dbHelper.close();
			PrefsUtils.putBoolean("default", "AppListDBInit", true);
		}
	}

	public static AppItem getAppInfo(String packageName) {
		// If no row matches or the query fails, the caller gets this empty AppItem, never null.
		AppItem appItem = new AppItem();
		NetflowDatabase dbHelper = NetflowDatabase.getInstance();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from appinfos where packagename=?", new String[] { packageName });
			if (cursor != null && cursor.moveToNext()) {
				// Fields are filled by column position 0 to 3, so these reads depend on the
				// table's column order.
				appItem.setPackageName(cursor.getString(0));
				appItem.setAppName(cursor.getString(1));
				appItem.setData(cursor.getBlob(2));
				appItem.setTimestamp(cursor.getLong(3));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbHelper.close();

		return appItem;
	}

	// 获取全部列表项
	public static ArrayList<AppItem> getAllAppInfos() {
		ArrayList<AppItem> result = new ArrayList<AppItem>();
		NetflowDatabase dbHelper = NetflowDatabase.getInstance();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		try {
			cursor = database.rawQuery("select * from appinfos", null);
			while (cursor != null && cursor.moveToNext()) {
				AppItem entry = new AppItem();
				entry.setPackageName(cursor.getString(0));
				entry.setAppName(cursor.getString(1));
				entry.setData(cursor.getBlob(2));
				entry.setTimestamp(cursor.getLong(3));
				
				// Rows whose package no longer has an APK are deleted while the cursor is still
				// being read, and they are left out of the result.
				if (PackageUtils.hasApkFile(entry.getAppName())) {
					result.add(entry);
				} else {
					// 如果数据库中的软件已经被删除，则删除数据库中的软件信息
					database.execSQL("delete from appinfos where packagename=?", new Object[] { entry.getAppName() });
					// 同时要删除开机启动中的软件
					database.execSQL("delete from startup where packagename=?", new Object[] { entry.getAppName() });
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbHelper.close();

		return result;
	}

	public static boolean isInitialized() {
		return PrefsUtils.getBoolean("default", "AppListDBInit", false);
	}
}
