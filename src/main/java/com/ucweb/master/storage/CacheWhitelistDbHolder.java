/*
 * Holds the one CacheWhitelistDbHelper, created when this class is initialized.
 */
package com.ucweb.master.storage;

final class CacheWhitelistDbHolder {
	/**
	 * 类构造时初始化instance
	 */
	static CacheWhitelistDbHelper instance = new CacheWhitelistDbHelper((byte) 0);
}
