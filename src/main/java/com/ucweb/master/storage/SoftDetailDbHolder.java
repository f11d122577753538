/*
 * Holds the one SoftDetailDbHelper, created when this class is initialized.
 */
package com.ucweb.master.storage;

final class SoftDetailDbHolder {
	/**
	 * 类构造时初始化instance
	 */
	static SoftDetailDbHelper instance = new SoftDetailDbHelper((byte) 0);
}
