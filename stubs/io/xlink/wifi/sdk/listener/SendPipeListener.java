// Stand-in for the Xlink device SDK's pipe-send callback (replaces io.xlink.wifi.sdk.listener.SendPipeListener).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SendPipeListener {
	/** code: 0 delivered, 5 device not connected, 10 device offline. */
	void onSendLocalPipeData(XDevice xDevice, int code, int msgId);
}
