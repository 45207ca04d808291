/*
 * Holds a sensor's name and two ints, type and index, behind plain getters and setters, with
 * nothing checked or derived.
 */
package com.garbeno.modle;

/**
 * 网关传感器列表的一项
 */
public class ZigbeeSensorModele {
	private String name;
	private int type;
	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
