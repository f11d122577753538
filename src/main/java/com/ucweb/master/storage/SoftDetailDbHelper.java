/*
 * Defines the softdetail schema of filepath.db at version 1, on top of the shared
 * reference-counted helper.
 */
package com.ucweb.master.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the leftover-folder data (softdetail: package to folders under external storage) from
 * filepath.db, which FilePathDbInitializer copies from the assets.
 */
public final class SoftDetailDbHelper extends SharedDbHelper {
	public static SoftDetailDbHelper getInstance() {
		return SoftDetailDbHolder.instance;
	}

	/**
	 * Private, so instances come only through the package-private byte overload below.
	 */
	private SoftDetailDbHelper() {
		super("filepath.db", 1);
	}

	// For SoftDetailDbHolder
	SoftDetailDbHelper(byte unused) {
		this();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// if not exists leaves an existing softdetail table and its rows as they are, so this only
		// ever creates an empty table.
		db.execSQL("create table if not exists softdetail (apkname TEXT, extra TEXT, value TEXT, keyname TEXT, description TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Runs the same statement, so an upgrade never drops or changes the table.
		onCreate(db);
	}
}
