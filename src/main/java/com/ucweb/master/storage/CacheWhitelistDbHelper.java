/*
 * Opens cache_whitelist.db at version 1 through SharedDbHelper and creates its one-column
 * cache_whitelist table; one instance is shared through CacheWhitelistDbHolder.
 */
package com.ucweb.master.storage;

import android.database.sqlite.SQLiteDatabase;



/**
 * 垃圾清理 - 白名单数据库帮助类
 * 
 */
public final class CacheWhitelistDbHelper extends SharedDbHelper {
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
		super("cache_whitelist.db", 1);
	}

	// 供CacheWhitelistDbHolder创建实例
	CacheWhitelistDbHelper(byte unused) {
		// The byte argument only selects this package-visible constructor, so the holder can build
		// the instance while the no-argument constructor stays private.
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
		db.execSQL("create table if not exists cache_whitelist (packagename TEXT)");
	}
}
