package com.garbeno;

import android.os.Bundle;

import com.garbeno.manage.DeviceManage;

/**
 * Switch history of the WiFi smart plug (0x411) shown by SocketControl. It is opened without
 * extras, so the plug comes from SocketControl.getmMac(); the records are the plug's "onoff__1042"
 * rows, listed as in MeteringPlugdiaryActivity.
 */
public class PlugSwitchdiary extends MeteringPlugdiaryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mac = SocketControl.getmMac();
		getIntent().putExtra("gateway-mac", mac).putExtra("zigbeeMac", mac)
				.putExtra("device-name", DeviceManage.getInstance().getDevice(mac).getDevicename());
		super.onCreate(savedInstanceState);
	}
}
