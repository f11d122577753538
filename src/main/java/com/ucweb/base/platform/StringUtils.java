/*
 * String helpers for blank checks, null handling, and joining several strings through one
 * StringBuilder.
 */
package com.ucweb.base.platform;

import com.ucweb.base.Preconditions;

/**
 * @see java.lang.String
 * @see java.lang.StringBuilder
 * @see java.lang.StringBuffer
 * @see java.text.DecimalFormat
 * @see android.text.StaticLayout
 * @see android.text.TextUtils
 */
public final class StringUtils {
	public static final String lineSeparator = System.getProperty("line.separator");
	
	private static final String[] emptyArray = new String[] {};
	
	/**
	 * 检测一个字符串是否为 null、空字符串，或者仅仅包含空格字符。
	 */
	public static boolean isBlank(String s) {
		if (s != null) {
			for (int i = s.length() - 1; i >= 0; --i) {
				// Only the space character counts as blank; a tab or newline makes the string
				// non-blank, while "" and null are blank.
				if (s.charAt(i) != ' ') {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 将 null 转换为空字符串。
	 */
	public static String nullToEmpty(final String s) {
		return s == null ? "" : s;
	}
	
	/**
	 * 快速拼接一组字符串。
	 */
	public static final String concat(final String... seqs) {
		// At least two strings are required and the first must not be null; later nulls are
		// skipped, so concat("a", null, "b") gives "ab".
		Preconditions.assertThat(seqs.length > 1 && seqs[0] != null, "");
		return appendAll(new StringBuilder(), seqs);
	}
	
	/**
	 * @param seqs
	 * 	拼接一组字符序列。
	 * @return
	 *  拼接后的字符串。
	 */
	private static String appendAll(StringBuilder out, final String... seqs) {
		Preconditions.assertThat(out != null, "");
		for (final String seq : seqs) {
			if (seq != null) {
				out.append(seq);
			}
		}
		return out.toString();
	}
}
