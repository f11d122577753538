/*
 * Keeps the cache-cleanup whitelist of package names in the cache_whitelist database, with an
 * in-memory copy in cachedWhitelist. isWhitelisted reloads that copy from the table on every call.
 * Add and remove update the copy only after it has been loaded once.
 */
package com.ucweb.master.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 缓存白名单管理器
 * 
 */
public final class CacheWhitelistDao {
	/**
	 * Null until isWhitelisted first runs, and replaced wholesale on each isWhitelisted call.
	 */
	private static ArrayList<String> cachedWhitelist;

	/**
	 * 添加软件到白名单项中
	 * 
	 * @param packageName
	 *            软件包名
	 */
	public static void addToWhitelist(String packageName) {
		if (cachedWhitelist != null) {
			// The in-memory add does not check for duplicates, unlike the insert below.
			cachedWhitelist.add(packageName);
		}

		CacheWhitelistDbHelper dbHelper = CacheWhitelistDbHelper.getInstance();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from cache_whitelist where packagename = ?",
				new String[] { packageName });

		try {
			// A row is inserted only when no row already holds this package name, so repeated adds
			// leave one row.
			if (cursor == null || cursor.getCount() == 0) {
				database.execSQL(
						"insert into cache_whitelist (packagename) values(?)",
						new Object[] { packageName });
			}
		} catch (SQLException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * 删除白名单项中的软件
	 * 
	 * @param packageName
	 *            软件包名
	 */
	public static void removeFromWhitelist(String packageName) {
		if (cachedWhitelist != null) {
			// List.remove drops only the first matching entry, while the SQL delete removes every
			// matching row.
			cachedWhitelist.remove(packageName);
		}

		CacheWhitelistDbHelper dbHelper = CacheWhitelistDbHelper.getInstance();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.execSQL("delete from cache_whitelist where packagename=?",
				new Object[] { packageName });
		dbHelper.close();
	}

	/**
	 * 查询白名单项中是否存在该软件
	 * 
	 * @return true为存在，false为不存在
	 */
	public static boolean isWhitelisted(String packageName) {
		cachedWhitelist = new ArrayList<String>();
		CacheWhitelistDbHelper dbHelper = CacheWhitelistDbHelper.getInstance();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from cache_whitelist ",
				null);

		try {
			while (cursor != null && cursor.moveToNext()) {
				cachedWhitelist.add(cursor.getString(0));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}

		return cachedWhitelist.contains(packageName);
	}
}
