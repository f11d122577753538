/*
 * Defines the three-table schema of netflow.db at version 1, on top of the shared
 * reference-counted helper.
 */
package com.ucweb.master.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * The app database: per-app traffic (netflow) for the data-usage page, app infos (appinfos) for the
 * storage rank and the leftover dialog, and the startup table that AppInfoDao prunes. Columns are
 * read by position, so their order matters.
 */
public final class NetflowDatabase extends SharedDbHelper {
	public static NetflowDatabase getInstance() {
		return AppDbHolder.instance;
	}

	/**
	 * Private, so instances come only through the package-private byte overload below.
	 */
	private NetflowDatabase() {
		// Version 1. Raising it would send existing files through onUpgrade.
		super("netflow.db", 1);
	}

	// For AppDbHolder
	NetflowDatabase(byte unused) {
		this();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists netflow (appname TEXT, packagename TEXT, uid INTEGER, icon BLOB, flow INTEGER)");
		db.execSQL("create table if not exists appinfos (appname TEXT, packagename TEXT, icon BLOB, installtime INTEGER)");
		db.execSQL("create table if not exists startup (packagename TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Every statement uses if not exists, so an upgrade only adds missing tables and leaves
		// existing tables, columns and rows untouched.
		onCreate(db);
	}
}
