/*
 * Plain mutable holder for one sensor: an int index and type, a name, and two MAC strings, mac and
 * zigbeemac, each with a getter and setter.
 */
package com.garbeno.modle;

/**
 * 网关下的传感器
 */
public class Sersonmodle {
	private int index;
	private String name;
	/**
	 * An int code; nothing here checks it against known types.
	 */
	private int type;
	private String mac;
	private String zigbeemac;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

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

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getZigbeemac() {
		return zigbeemac;
	}

	public void setZigbeemac(String zigbeemac) {
		this.zigbeemac = zigbeemac;
	}
}
