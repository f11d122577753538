package com.ucweb.master.utils;

/**
 * 更新接口返回回调
 * 
 * @see UpgradeChecker
 * 
 */
public interface UpgradeCallback {
	/*
	 * 更新接口返回回调
	 */
	public void onUpgradeResult(UpgradeInfo info);

	/**
	 * 接口出错回调
	 */
	public void onUpgradeError(int HttpStatus);
}
