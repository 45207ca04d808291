package com.garbeno.bean;

/**
 * A zigbee device a scene can switch.
 */
public class OutputBase {
	private String name;
	private String zigbeeMac;
	private int deviceType;
	private int index;
	private boolean onoff;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZigbeeMac(String zigbeeMac) {
		this.zigbeeMac = zigbeeMac;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isOnoff() {
		return onoff;
	}

	public void setOnoff(boolean onoff) {
		this.onoff = onoff;
	}
}
