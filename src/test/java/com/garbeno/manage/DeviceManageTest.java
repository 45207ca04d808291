/*
 * Checks the DeviceManage device list. A Device saved with savetoDevice and rebuilt through
 * XlinkAgent.JsonToDevice must keep its identity and app fields. Adding a fresh SDK handle for a
 * known MAC must swap the handle without adding a second entry. clear empties the shared singleton
 * before each test, because both tests use it.
 */
package com.garbeno.manage;

import static org.junit.Assert.assertEquals;

import com.garbeno.bean.Device;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {
	/**
	 * This is a singleton, so without clear the devices from one test would still be present in
	 * the next.
	 */
	private final DeviceManage manage = DeviceManage.getInstance();

	@Before
	public void clear() {
		manage.clearAllDevice();
	}

	private static XDevice xdevice(String mac, int accessKey) throws Exception {
		// The JSON holds the MAC, product id pid, device id 7, the given access key and protocol
		// 2. The restore test reads the protocol back as the version.
		return XlinkAgent.JsonToDevice(new JSONObject("{\"device\":{\"macAddress\":\"" + mac
				+ "\",\"productId\":\"pid\",\"deviceId\":7,\"accessKey\":" + accessKey + "},\"protocol\":2}"));
	}

	/** Reads a cloud record back the way the device list and the share screen do. */
	private Device restore(Device device) throws Exception {
		// The round trip through text means restore sees only what savetoDevice serialised.
		JSONObject saved = new JSONObject(manage.savetoDevice(device).toString());
		JSONObject obj = new JSONObject();
		obj.put("device", saved.getJSONObject("device"));
		obj.put("protocol", saved.getInt("protocol"));
		XDevice x = XlinkAgent.JsonToDevice(obj);
		manage.addDevice(x);
		Device back = manage.getDevice(x.getMacAddress());
		// devicetype and devicename are copied from the saved record by hand, because the XDevice
		// rebuilt from it does not set them.
		back.setDevicetype(saved.getInt("devicetype"));
		back.setDevicename(saved.getString("devicename"));
		return back;
	}

	@Test
	public void cloudRecordRestoresTheDevice() throws Exception {
		Device device = new Device(xdevice("ACCF23000001", 0));
		device.setAccessKey(8888);
		device.setDevicetype(0x0412);
		device.setDevicename("Plug");
		Device unnamed = new Device(xdevice("ACCF23000002", 0));

		Device back = restore(device);
		assertEquals("ACCF23000001", back.getMacAddress());
		assertEquals(8888, back.getAccessKey());
		assertEquals("pid", back.getXDevice().getProductId());
		assertEquals(7, back.getDeviceId());
		assertEquals(2, back.getVersion());
		assertEquals(0x0412, back.getDevicetype());
		assertEquals("Plug", back.getDevicename());
		// A device that never had a name set comes back with an empty name.
		assertEquals("", restore(unnamed).getDevicename());
	}

	@Test
	public void knownMacKeepsItsEntryWhenTheSdkHandleChanges() throws Exception {
		Device device = new Device(xdevice("ACCF23000003", 0));
		device.setDevicename("Gateway");
		device.setDevicestate(true);
		manage.addDevice(device);

		XDevice fresh = xdevice("ACCF23000003", 1234);
		// Adding an XDevice with the same MAC replaces only the SDK handle and keeps the name and
		// state. updateDevice for an unknown MAC leaves the list at one entry.
		manage.addDevice(fresh);
		manage.updateDevice(xdevice("ACCF23000004", 0));

		assertEquals(1, manage.getDevices().size());
		Device kept = manage.getDevice("ACCF23000003");
		assertEquals("Gateway", kept.getDevicename());
		assertEquals(true, kept.isDevicestate());
		assertEquals(fresh, kept.getXDevice());
	}
}
