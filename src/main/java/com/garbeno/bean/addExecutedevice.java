package com.garbeno.bean;

/**
 * A device a scene acts on, with the task it is given and the state it is switched to.
 */
public class addExecutedevice {
	private String devicemac;
	private String devicename;
	private int devicetype;
	private String devicetaskname;
	private boolean onoff;

	public addExecutedevice(String devicemac, String devicename, int devicetype, String devicetaskname, boolean onoff) {
		this.devicemac = devicemac;
		this.devicename = devicename;
		this.devicetype = devicetype;
		this.devicetaskname = devicetaskname;
		this.onoff = onoff;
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

	public boolean isOnoff() {
		return onoff;
	}
}
