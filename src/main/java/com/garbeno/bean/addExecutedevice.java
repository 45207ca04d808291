package com.garbeno.bean;

/**
 * A device a scene acts on, with the task it is given.
 */
public class addExecutedevice {
	private String devicemac;
	private String devicename;
	private int devicetype;
	private String devicetaskname;

	public addExecutedevice(String devicemac, String devicename, int devicetype, String devicetaskname) {
		this.devicemac = devicemac;
		this.devicename = devicename;
		this.devicetype = devicetype;
		this.devicetaskname = devicetaskname;
	}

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
