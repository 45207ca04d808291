// Stand-in for the IP-camera SDK's Wi-Fi helper (the camera SDK is not available); works on the system Wi-Fi.
package com.jwkj.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.p2p.core.P2PHandler;

public class WifiUtils {

	/** A camera's own access point is named with this prefix and the camera id. */
	private static final String AP_PREFIX = "GW_IPC_";
	private static final WifiUtils instance = new WifiUtils();

	public static WifiUtils getInstance() {
		return instance;
	}

	/** The connected network's name, "" when there is none. */
	public String getConnectWifiName() {
		WifiInfo info = wifi().getConnectionInfo();
		return info == null || info.getSSID() == null ? "" : Utils.getWifiName(info.getSSID());
	}

	/** Leaves the network when it is the connected one. */
	public void DisConnectWifi(String ssid) {
		if (getConnectWifiName().equals(ssid)) {
			wifi().disconnect();
		}
	}

	/** Whether the phone is on a camera's own access point. */
	public boolean isApDevice() {
		return getConnectWifiName().startsWith(AP_PREFIX);
	}

	private static WifiManager wifi() {
		return (WifiManager) P2PHandler.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
	}
}
