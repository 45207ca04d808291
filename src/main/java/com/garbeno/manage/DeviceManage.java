package com.garbeno.manage;

import com.garbeno.bean.Device;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The user's WiFi devices, keyed by MAC, in the order they were first added. The list lives in
 * memory; the cloud keeps it between runs as the JSON that savetoDevice builds.
 */
public class DeviceManage {
	private static DeviceManage instance;
	private final LinkedHashMap<String, Device> deviceMap = new LinkedHashMap<String, Device>();

	public static synchronized DeviceManage getInstance() {
		if (instance == null) {
			instance = new DeviceManage();
		}
		return instance;
	}

	/**
	 * Returns null for an unknown MAC.
	 */
	public synchronized Device getDevice(String mac) {
		return deviceMap.get(mac);
	}

	public synchronized Device getDevice(XDevice xDevice) {
		return deviceMap.get(xDevice.getMacAddress());
	}

	/**
	 * A new list on every call, so callers may keep or change it.
	 */
	public synchronized ArrayList<Device> getDevices() {
		return new ArrayList<Device>(deviceMap.values());
	}

	/**
	 * Puts the device under its MAC, replacing any earlier entry.
	 */
	public synchronized void addDevice(Device device) {
		deviceMap.put(device.getMacAddress(), device);
	}

	/**
	 * A known MAC gets the new XDevice and keeps its name, type and state; an unknown one becomes a
	 * new Device.
	 */
	public synchronized void addDevice(XDevice xDevice) {
		Device device = deviceMap.get(xDevice.getMacAddress());
		if (device != null) {
			device.setxDevice(xDevice);
		} else {
			deviceMap.put(xDevice.getMacAddress(), new Device(xDevice));
		}
	}

	/**
	 * Only a known MAC is updated.
	 */
	public synchronized void updateDevice(XDevice xDevice) {
		Device device = deviceMap.get(xDevice.getMacAddress());
		if (device != null) {
			device.setxDevice(xDevice);
		}
	}

	public synchronized void removeDevice(String mac) {
		deviceMap.remove(mac);
	}

	public synchronized void clearAllDevice() {
		deviceMap.clear();
	}

	/**
	 * Sets the name the device reported.
	 */
	public synchronized void setAuthName(String mac, String name) {
		Device device = deviceMap.get(mac);
		if (device != null) {
			device.setDevicename(name);
		}
	}

	/**
	 * The cloud record of a device: "device" and "protocol" as XlinkAgent.JsonToDevice reads them
	 * (with the Device's access key), plus "devicetype" and "devicename" ("" when unnamed, which
	 * the readers replace by the MAC).
	 */
	public JSONObject savetoDevice(Device device) {
		JSONObject json = XlinkAgent.deviceToJson(device.getXDevice());
		try {
			json.getJSONObject("device").put("accessKey", device.getAccessKey());
			json.put("devicetype", device.getDevicetype());
			json.put("devicename", device.getDevicename() == null ? "" : device.getDevicename());
		} catch (JSONException e) {
		}
		return json;
	}
}
