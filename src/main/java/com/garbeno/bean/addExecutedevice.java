package com.garbeno.bean;

/**
 * A device a scene acts on, with the task it is given.
 */
public class addExecutedevice {
	private String devicemac;
	private String devicename;
	private int devicetype;
	private String devicetaskname;

	public String getDevicemac() {
		return devicemac;
	}

	public String getDevicename() {
		return devicename;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public String getDevicetaskname() {
		return devicetaskname;
	}
}
