/*
 * One static string shared by all callers; it stays null until setValue runs.
 */
package com.garbeno.modle;

/**
 * 设备数量，供设置页显示
 */
public class Fragment_Value {
	private static String value;

	public static String getValue() {
		return value;
	}

	public static void setValue(String value) {
		Fragment_Value.value = value;
	}
}
