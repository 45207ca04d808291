package com.garbeno.bean;

/**
 * One device kind offered on the add-device screen: its type code, its label and whether it is a
 * WiFi device (false: a zigbee sub-device).
 */
public class ChoiceAddDevice {
	private int type;
	private String name;
	private boolean wifi;

	public ChoiceAddDevice(int type, String name, boolean wifi) {
		this.type = type;
		this.name = name;
		this.wifi = wifi;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isWifi() {
		return wifi;
	}
}
