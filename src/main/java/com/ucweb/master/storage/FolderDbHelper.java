/*
 * Opens folder.db at version 2 for a FolderDao and creates the sd table of folder paths and pos
 * values.
 */
package com.ucweb.master.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ucweb.base.AppContext;

/**
 * 文件夹数据库帮助类
 * 
 */
final class FolderDbHelper extends SQLiteOpenHelper {

	final FolderDao owner;

	/**
	 * 构造函数
	 */
	public FolderDbHelper(FolderDao record) {
		super(AppContext.getAppContext(), "folder.db", null, 2);
		owner = record;
	}

	/**
	 * 创建数据库表
	 */
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists sd (folder TEXT, pos INTEGER)");
	}

	/**
	 * 升级数据库
	 */
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading only creates the table if it is missing, so rows from an older version are
		// kept unchanged.
		db.execSQL("create table if not exists sd (folder TEXT, pos INTEGER)");
	}
}
