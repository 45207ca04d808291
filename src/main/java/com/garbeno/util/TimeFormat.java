package com.garbeno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期格式转换
 */
public class TimeFormat {

	/**
	 * Rewrites a "yyyyMMdd" day in the given pattern, e.g. ("dd", "20240305") gives "05".
	 */
	public static String format(String pattern, String yyyyMMdd) throws ParseException {
		return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd));
	}
}
