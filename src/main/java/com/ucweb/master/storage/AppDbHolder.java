/*
 * Holds the one NetflowDatabase, created when this class is initialized.
 */
package com.ucweb.master.storage;

final class AppDbHolder {
	/**
	 * 类构造时初始化instance
	 */
	static NetflowDatabase instance = new NetflowDatabase((byte) 0);
}
