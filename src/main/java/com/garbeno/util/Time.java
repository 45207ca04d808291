package com.garbeno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换
 * Patterns are SimpleDateFormat patterns in the phone's time zone.
 */
public class Time {

	public static String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	public static Date stringToDate(String strTime, String formatType) throws ParseException {
		return new SimpleDateFormat(formatType).parse(strTime);
	}

	/**
	 * Milliseconds since 1970.
	 */
	public static long dateToLong(Date date) {
		return date.getTime();
	}

	/**
	 * The moment in milliseconds, cut to what the pattern keeps: ("...", "yyyy-MM-dd") drops the
	 * time of day.
	 */
	public static Date longToDate(long currentTime, String formatType) throws ParseException {
		return stringToDate(dateToString(new Date(currentTime), formatType), formatType);
	}

	/**
	 * The text as milliseconds since 1970.
	 */
	public static long stringToLong(String strTime, String formatType) throws ParseException {
		return dateToLong(stringToDate(strTime, formatType));
	}

	public static String longToString(long currentTime, String formatType) throws ParseException {
		return dateToString(longToDate(currentTime, formatType), formatType);
	}

	/**
	 * A time stamp in seconds, given as text, in the pattern: ("0", "yyyy") is the year of 1970.
	 */
	public static String TimeStamp2Date(String timestampString, String formats) {
		long timestamp = Long.parseLong(timestampString) * 1000;
		return new SimpleDateFormat(formats).format(new Date(timestamp));
	}

	/**
	 * The time of day as "HH:mm".
	 */
	public static String getTime(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	public static int getHour(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.MINUTE);
	}

	/**
	 * The whole hours in a count of seconds: 8100 (2 h 15 min) gives 2.
	 */
	public static int hous(int seconds) {
		return seconds / 3600;
	}

	/**
	 * The minutes left over after the whole hours: 8100 gives 15.
	 */
	public static int cal(int seconds) {
		return seconds % 3600 / 60;
	}

	/**
	 * The seconds left over after the whole minutes: 8125 gives 25.
	 */
	public static int calsss(int seconds) {
		return seconds % 60;
	}
}
