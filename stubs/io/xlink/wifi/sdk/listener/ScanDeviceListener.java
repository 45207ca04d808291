// Stand-in for the Xlink device SDK's scan callback (replaces io.xlink.wifi.sdk.listener.ScanDeviceListener).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ScanDeviceListener {
	void onGotDeviceByScan(XDevice xDevice);
}
