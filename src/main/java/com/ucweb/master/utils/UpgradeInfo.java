/*
 * Result of one update check, built by UpgradeChecker.onUpgradeSuccess for the callback.
 */
package com.ucweb.master.utils;

/**
 * 更新回传数据实体类
 * 
 * @see UpgradeCallback
 * 
 */
public final class UpgradeInfo {
	public boolean hasUpdate;
	public String  downloadUrl;
	public String  message;
}
