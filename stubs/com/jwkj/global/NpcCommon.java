// Stand-in for the IP-camera SDK's common state (the camera SDK is not available): the account number and the network state.
package com.jwkj.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NpcCommon {

	public enum NETWORK_TYPE {
		NETWORK_WIFI, NETWORK_2GOR3G
	}

	public static String mThreeNum;
	public static NETWORK_TYPE mNetWorkType;
	private static boolean mNetWorkState;

	public static void setNetWorkState(boolean state) {
		mNetWorkState = state;
	}

	/** Reads the network type and state from the system. */
	public static void verifyNetwork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			mNetWorkType = NETWORK_TYPE.NETWORK_WIFI;
		} else {
			mNetWorkType = NETWORK_TYPE.NETWORK_2GOR3G;
		}
		setNetWorkState(info != null && info.isConnected());
	}
}
