/*
 * One immutable row for the trip diary list: the constructor fixes the date, the text and a
 * home-or-office flag, and only getters follow.
 */
package com.garbeno.modle;

/**
 * 行程日记列表的一行；date 为 yyyyMMdd
 */
public class Moblie_travel_diaary_base {
	private String date;
	private String text;
	private boolean home_Or_office;

	public Moblie_travel_diaary_base(String date, String text, boolean home_Or_office) {
		this.date = date;
		this.text = text;
		this.home_Or_office = home_Or_office;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public boolean isHome_Or_office() {
		return home_Or_office;
	}
}
