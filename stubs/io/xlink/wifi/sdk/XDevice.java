// Stand-in for the Xlink device SDK's device handle (replaces io.xlink.wifi.sdk.XDevice); made by XlinkAgent only.
package io.xlink.wifi.sdk;

public class XDevice {
	String macAddress;
	String productId;
	int deviceId;
	int accessKey;
	int version;
	boolean lan;

	XDevice(String macAddress, String productId, int deviceId, int accessKey, int version) {
		this.macAddress = macAddress;
		this.productId = productId;
		this.deviceId = deviceId;
		this.accessKey = accessKey;
		this.version = version;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getProductId() {
		return productId;
	}

	/** Cloud id of the device. */
	public int getDeviceId() {
		return deviceId;
	}

	public int getAccessKey() {
		return accessKey;
	}

	/** Protocol version, 1 or 2. */
	public int getVersion() {
		return version;
	}

	/** True once the device holds an access key. */
	public boolean isInit() {
		return accessKey > 0;
	}

	/** True while connected on the local network. */
	public boolean isLAN() {
		return lan;
	}
}
