/*
 * Wraps SQLiteOpenHelper with a count of open calls, so concurrent DAO calls share one connection.
 * Both methods are synchronized on the helper, so counting and opening or closing happen as one
 * step.
 */
package com.ucweb.master.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ucweb.base.AppContext;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A database helper shared by every DAO call: each call opens and closes it, and the database
 * closes only when the last holder releases it.
 */
abstract class SharedDbHelper extends SQLiteOpenHelper {
	SharedDbHelper(String name, int version) {
		super(AppContext.getAppContext(), name, null, version);
	}

	private SQLiteDatabase database;
	private AtomicInteger openCount = new AtomicInteger();

	/**
	 * Reference-counted open: only the first caller opens the database, and later callers share
	 * it.
	 */
	public synchronized final SQLiteDatabase getWritableDatabase() {
		// Example: two calls open with counts 1 and 2 and share one database. The first close
		// brings the count to 1 and keeps the database open; the second brings it to 0 and closes
		// it.
		if (openCount.incrementAndGet() == 1) {
			database = super.getWritableDatabase();
		}

		return database;
	}

	public synchronized final void close() {
		// Closes the database only when the last holder releases it.
		if (openCount.decrementAndGet() == 0 && database.isOpen()) {
			database.close();
			// Cleared so that the next first caller opens a fresh database through super.
			database = null;
		}
	}
}
