package com.garbeno;

import android.os.Bundle;

import com.garbeno.http.Constants;

/**
 * Timers of the WiFi smart plug opened from its USB page. That page passes only "plug-usbpower",
 * so the plug is the one SocketControl shows; listing, adding, editing and enabling work as in
 * PlugTimerTiming.
 */
public class USBPlugTimerTiming extends PlugTimerTiming {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(Constants.Metering_Socket, "Socket").putExtra("device-mac", SocketControl.getmMac());
		super.onCreate(savedInstanceState);
	}
}
