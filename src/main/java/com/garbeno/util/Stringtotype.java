package com.garbeno.util;

/**
 * 字符串转数值
 */
public class Stringtotype {

	/**
	 * The text as a float, or 0 when it is null or not a number.
	 */
	public static float stringToFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The text as an int, or 0 when it is null or not an integer.
	 */
	public static int stringToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
