/*
 * Reads every row of the netflow table into FileEntry objects and adds each app's total network
 * traffic. Rows whose package name, held in the entry's name, has no APK are deleted from the
 * table instead of being returned.
 */
package com.ucweb.master.storage;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;

import com.ucweb.master.model.FileEntry;
import com.ucweb.master.utils.PackageUtils;

import java.util.ArrayList;

/**
 * 流量管理器
 * 
 */
public final class NetflowDao {

	// 获取全部列表项
	@SuppressLint("NewApi")
	public static ArrayList<FileEntry> getNetflowList() {
		ArrayList<FileEntry> result = new ArrayList<FileEntry>();
		NetflowDatabase dbHelper = NetflowDatabase.getInstance();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from netflow ", null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				FileEntry entry = new FileEntry();
				entry.setPath(cursor.getString(0));
				entry.setName(cursor.getString(1));
				entry.setState(cursor.getInt(2));
				entry.setData(cursor.getBlob(3));
				entry.setSize(cursor.getLong(4));

				if (PackageUtils.hasApkFile(entry.getName())) {
					
						// Column 2 is stored as the state and used as the uid. modifiedTime then
						// holds received plus sent bytes; for example, 1200 + 300 gives 1500.
						entry.setModifiedTime(TrafficStats.getUidRxBytes(entry.getState()) + TrafficStats.getUidTxBytes(entry.getState()));
	
					result.add(entry);
				} else {
					// 如果数据库中的软件已经被删除，则删除数据库中的软件信息
					database.execSQL("delete from netflow where packagename=?",
							new Object[] { entry.getName() });
				}
			}
		} catch (SQLException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}

		return result;
	}
}
