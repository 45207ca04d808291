/*
 * Holds one alarm row for the alarms list. AlsertsFrag fills it from a server message and uses
 * alarmTime both as its map key and as its sort field, parsed as yyyy-MM-dd HH:mm:ss. Each setter
 * stores its value as given, with no checks.
 */
package com.garbeno.bean;

public class Alarmbean {
	//告警设备名
	private String devicename;
	//告警zigbee名
	private String zigbeename;
	//告警类型
	private String alarmType;
	//告警时间
	private String alarmTime;
	//告警用户
	private String activeUser;
	//告警zigbeeMac
	private String zigbeeMac;
	//告警设备type
	private int zigbeetype;
	
	/**
	 * Copied from the message's is_read field.
	 */
	private boolean is_read;
	public String getDevicename() {
		return devicename;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public String getZigbeename() {
		return zigbeename;
	}
	public void setZigbeename(String zigbeename) {
		this.zigbeename = zigbeename;
	}
	public String getAlarmType() {
		return alarmType;
	}
	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}
	public String getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
	public String getActiveUser() {
		return activeUser;
	}
	public void setActiveUser(String activeUser) {
		this.activeUser = activeUser;
	}
	public String getZigbeeMac() {
		return zigbeeMac;
	}
	public void setZigbeeMac(String zigbeeMac) {
		this.zigbeeMac = zigbeeMac;
	}
	/**
	 * Set from the message key. AlsertsFrag never adds an alarm whose type is 0.
	 */
	public int getZigbeetype() {
		return zigbeetype;
	}
	public void setZigbeetype(int zigbeetype) {
		this.zigbeetype = zigbeetype;
	}
	public boolean isIs_read() {
		return is_read;
	}
	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}

}
