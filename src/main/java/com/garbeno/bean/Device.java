package com.garbeno.bean;

import io.xlink.wifi.sdk.XDevice;

/**
 * The app's state of one WiFi device: the SDK handle plus name, type code, access key, connection
 * flag and the last values the device reported. MAC, cloud id and protocol version come from the
 * XDevice.
 */
public class Device {
	private XDevice xDevice;
	private String devicename;
	private int devicetype;
	private int accessKey;
	private boolean devicestate;
	private String softwareVer;
	private boolean isupdevice;
	private boolean switch_;
	private boolean usb_switch;
	private String time;
	private String NUMBER;
	private int newsNumber;
	/** The MAC as shown in the list, "AA:BB:..". */
	public String mac;

	/** Takes the access key the XDevice carries. */
	public Device(XDevice xDevice) {
		this.xDevice = xDevice;
		this.accessKey = xDevice.getAccessKey();
	}

	public XDevice getXDevice() {
		return xDevice;
	}

	public void setxDevice(XDevice xDevice) {
		this.xDevice = xDevice;
	}

	public String getMacAddress() {
		return xDevice.getMacAddress();
	}

	public int getDeviceId() {
		return xDevice.getDeviceId();
	}

	public int getVersion() {
		return xDevice.getVersion();
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public int getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}

	/** The access key as text, empty while none is known. */
	public String getPassword() {
		return accessKey > 0 ? String.valueOf(accessKey) : "";
	}

	/** True while the app holds a connection to the device. */
	public boolean isDevicestate() {
		return devicestate;
	}

	public void setDevicestate(boolean devicestate) {
		this.devicestate = devicestate;
	}

	public boolean isConnect() {
		return devicestate;
	}

	public String getSoftwareVer() {
		return softwareVer;
	}

	public void setSoftwareVer(String softwareVer) {
		this.softwareVer = softwareVer;
	}

	/** True when newer firmware is offered for the device. */
	public boolean isIsupdevice() {
		return isupdevice;
	}

	public void setIsupdevice(boolean isupdevice) {
		this.isupdevice = isupdevice;
	}

	public boolean isSwitch_() {
		return switch_;
	}

	public void setSwitch_(boolean switch_) {
		this.switch_ = switch_;
	}

	public boolean isUsb_switch() {
		return usb_switch;
	}

	public void setUsb_switch(boolean usb_switch) {
		this.usb_switch = usb_switch;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNUMBER() {
		return NUMBER;
	}

	public void setNUMBER(String NUMBER) {
		this.NUMBER = NUMBER;
	}

	public void setNewsNumber(int newsNumber) {
		this.newsNumber = newsNumber;
	}

	/** A gateway's "N devices connected" line; the list shows it as NUMBER, as it does a new alarm. */
	public void setZigbeemode(String zigbeemode) {
		this.NUMBER = zigbeemode;
	}
}
