// Stand-in for the Xlink device SDK's access-key callback (replaces io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SetDeviceAccessKeyListener {
	/** code: 0 key set, 2 the device holds another key, 10 device offline. */
	void onSetLocalDeviceAccessKey(XDevice xDevice, int code, int msgId);
}
