// Stand-in for the Xlink device SDK's connect callback (replaces io.xlink.wifi.sdk.listener.ConnectDeviceListener).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {
	/** result: 0 connected on the LAN, 1 through the cloud, 102 wrong access key, 110 device offline. */
	void onConnectDevice(XDevice xDevice, int result);
}
