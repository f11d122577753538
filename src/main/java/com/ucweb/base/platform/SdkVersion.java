/*
 * Compares AndroidVersion.sdkInt with a minimum level or with a list of exact levels.
 */
package com.ucweb.base.platform;

import com.ucweb.base.AndroidVersion;

/**
 * 提供 SDK 版本判断的工具方法。
 */
public final class SdkVersion {
	
	/** 检测当前 SDK 版本号是否大于或等于指定的版本号。 */
	public static boolean atLeast(final int targetVersionId) {
		return AndroidVersion.sdkInt >= targetVersionId;
	}
	
	/** 检测当前 SDK 版本号是否与指定的某一个版本号相同。 */
	public static boolean isAnyOf(final int... ids) {
		// An empty list gives false; the loop stops at the first match.
		final int sdk_int = AndroidVersion.sdkInt;
		boolean result = false;
		for (final int id : ids) {
			if (sdk_int == id) {
				result = true;
				break;
			}
		}
		return result;
	}
}
