// Stand-in for the IP-camera SDK's helpers (the camera SDK is not available).
package com.jwkj.utils;

public class Utils {

	/** The network name without the quotes the system puts around an SSID. */
	public static String getWifiName(String ssid) {
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
