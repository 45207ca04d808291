/*
 * Stores one arrival or departure as a LitePal row: a text line, the hour and minute it happened,
 * and a kind code.
 */
package com.garbeno.modle;

import org.litepal.crud.DataSupport;

/**
 * 行程日记：到达或离开家、公司WiFi的记录
 * ishomeoroffice: 0 home, 1 left home, 2 office, 3 left office.
 */
public class MoblieWifibase extends DataSupport {
	private String str;
	private int hour;
	private int minute;
	private int ishomeoroffice;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * Returns the int code as stored, not a boolean.
	 */
	public int isIshomeoroffice() {
		return ishomeoroffice;
	}

	public void setIshomeoroffice(int ishomeoroffice) {
		this.ishomeoroffice = ishomeoroffice;
	}
}
