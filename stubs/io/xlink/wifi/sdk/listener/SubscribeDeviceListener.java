// Stand-in for the Xlink device SDK's subscribe callback (replaces io.xlink.wifi.sdk.listener.SubscribeDeviceListener).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SubscribeDeviceListener {
	/** code: 0 subscribed, 2 wrong access key, 10 device unknown or offline. */
	void onSubscribeDevice(XDevice xDevice, int code);
}
