package com.ucweb.master.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ucweb.base.AppContext;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 垃圾清理 - 白名单数据库帮助类
 * 
 */
public final class CacheWhitelistDbHelper extends SQLiteOpenHelper {
	/**
	 * 获取实例
	 */
	public static CacheWhitelistDbHelper getInstance() {
		return CacheWhitelistDbHolder.instance;
	}

	/**
	 * 默认构造函数
	 */
	private CacheWhitelistDbHelper() {
		// Version 1, with the file named cache_whitelist.db.
		super(AppContext.getAppContext(), "cache_whitelist.db", null, 1);
	}

	// 供CacheWhitelistDbHolder创建实例
	CacheWhitelistDbHelper(byte unused) {
		this();
	}

	/**
	 * 创建数据库表
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists cache_whitelist (packagename TEXT)");
	}

	/**
	 * 升级数据库
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Upgrades keep existing rows and only create the table if it is missing.
		db.execSQL("create table if not exists cache_whitelist (packagename TEXT)");
	}

	private SQLiteDatabase database;
	private AtomicInteger openCount = new AtomicInteger();

	/**
	 * Reference-counted open: only the first caller opens the database, and later callers share
	 * it.
	 */
	public synchronized final SQLiteDatabase getWritableDatabase() {
		if (openCount.incrementAndGet() == 1) {
			database = super.getWritableDatabase();
		}

		return database;
	}

	public synchronized final void close() {
		// Closes the database only when the last holder releases it.
		if (openCount.decrementAndGet() == 0 && database.isOpen()) {
			database.close();
			database = null;
		}
	}
}
