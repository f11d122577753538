/*
 * Float math that uses FloatMath from API 17 and Math otherwise, plus closed-range integer
 * helpers.
 */
package com.ucweb.base.platform;

import android.util.FloatMath;

public final class MathUtils {
	
	/**
	 * @see java.lang.Math#exp(double)
	 * @see android.util.FloatMath#exp(float)
	 */
	public static float expSafe(float flt) {
		return SdkVersion.atLeast(17) ? FloatMath.exp(flt) : (float)Math.exp(flt);
	}
	
	/**
	 * @see android.util.FloatMath#pow(float, float)
	 */
	public static float powSafe(float x, float y) {
		return SdkVersion.atLeast(17) ? FloatMath.pow(x, y) : (float)Math.pow(x, y);
	}
	
	/** 夹取一个整数至一个给定的闭区间内。 */
	public static int clamp(final int value, final int min, final int max) {
		// Example: clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0; if min exceeds max, max wins.
		return Math.min(Math.max(value, min), max);
	}
	
	/**
	 * @return
	 *     value 是否位于 [min, max] 的闭区间内。
	 */
	public static boolean inRange(final int value, final int min, final int max) {
		return value >= min && value <= max;
	}
	
	/**
	 * @see android.graphics.RectF#intersects
	 */
	public static boolean overlaps(final float l0, final float r0, final float l1, final float r1) {
		// Ends are inclusive, so [0, 5] and [5, 8] overlap because they touch at 5.
		return l0 <= r1 && r0 >= l1;
	}
}
