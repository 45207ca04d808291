package com.garbeno.bean;

/**
 * One entry of a plug's switch diary.
 */
public class Swichdiarybean {
	private String time;

	public String getTime() {
		return time;
	}
}
