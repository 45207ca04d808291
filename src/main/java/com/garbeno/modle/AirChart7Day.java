/*
 * Holds one chart point as two strings, data and time, with plain get and set accessors.
 */
package com.garbeno.modle;

/**
 * 空气盒子图表的一行（时间、数值）
 */
public class AirChart7Day {
	private String data;
	private String time;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
