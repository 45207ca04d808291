/*
 * Checks the static helpers of Time and TimeFormat. They split a count of seconds into hours,
 * minutes and seconds, and convert between epoch seconds or milliseconds, formatted text and Date.
 * The default time zone is switched to UTC before each test and put back after, because the
 * expected strings and millisecond values hold only in UTC.
 */
package com.garbeno.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

public class TimeTest {
	/**
	 * The default zone found before the test, restored afterwards so later tests in the same JVM
	 * keep it.
	 */
	private TimeZone zone;

	@Before
	public void utc() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void countdownSecondsSplitIntoHoursMinutesSeconds() {
		// 8125 s holds 2 full hours (7200 s), leaving 925 s: 15 minutes (900 s) and 25 seconds.
		assertEquals(2, Time.hous(8125));
		assertEquals(15, Time.cal(8125));
		assertEquals(25, Time.calsss(8125));
		// 3599 s is one second short of an hour, so 0 hours and 59 minutes.
		assertEquals(0, Time.hous(3599));
		assertEquals(59, Time.cal(3599));
	}

	@Test
	public void conversionsBetweenTextStampAndDate() throws Exception {
		// 2024-03-05 13:07:09 UTC
		long ms = 1709644029000L;
		// The stamp text is in seconds; ms above is the same instant times 1000.
		assertEquals("2024-03-05 13:07:09", Time.TimeStamp2Date("1709644029", "yyyy-MM-dd HH:mm:ss"));
		assertEquals(ms, Time.stringToLong("2024-03-05 13:07:09", "yyyy-MM-dd HH:mm:ss"));
		// Formatting with the date alone drops the time, so parsing it back gives midnight:
		// 1709644029000 − 47229000 (13:07:09) = 1709596800000.
		assertEquals(1709596800000L, Time.dateToLong(Time.longToDate(ms, "yyyy-MM-dd")));
		assertEquals("03/05/2024 13:07", Time.longToString(ms, "MM/dd/yyyy HH:mm"));
		assertEquals("13:07", Time.getTime(new Date(ms)));
		assertEquals(13, Time.getHour(new Date(ms)));
		assertEquals(7, Time.getMinute(new Date(ms)));
		assertEquals("05", TimeFormat.format("dd", "20240305"));
		assertEquals("2024-03-05", TimeFormat.format("yyyy-MM-dd", "20240305"));
	}

	@Test(expected = java.text.ParseException.class)
	public void badTextIsRefused() throws Exception {
		// Text that does not fit the pattern throws instead of yielding a default date.
		Time.stringToDate("yesterday", "yyyy-MM-dd HH:mm:ss");
	}
}
