// Stand-in for the IR code service SDK's manager (the vendor IR-code SDK is not available): holds the app and device ids.
package com.garbeno.remote.sdk.api;

import android.content.Context;

import com.garbeno.remote.sdk.utils.Logger;

public class YkanSDKManager {

	private static YkanSDKManager instance;

	private String deviceId;

	/** The stand-in service takes any app id. */
	public static void init(Context context, String appId, String deviceId) {
		instance = new YkanSDKManager();
		instance.deviceId = deviceId;
	}

	public static YkanSDKManager getInstance() {
		return instance;
	}

	public void setLogger(boolean on) {
		Logger.mLogGrade = on;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
