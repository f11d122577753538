/*
 * Reports the device language code captured by the private constructor; until it runs, getLanguage
 * returns null and isChinese returns false.
 */
package com.ucweb.master.base.file;

import com.ucweb.base.AppContext;

public class Language {
	private static String languageCode;

	private Language() { languageCode = AppContext.getConfiguration().locale.getLanguage(); }

	public static boolean isChinese() { return "zh".equals(languageCode); }
	
	// Returns languageCode.
	public static String getLanguage() { return languageCode; }

}
