package com.garbeno.global;

/**
 * The camera state of the app. The account number (mThreeNum) and setNetWorkState are the camera
 * SDK's own, so both names reach one value; only the network type is kept here.
 */
public class NpcCommon extends com.jwkj.global.NpcCommon {

	public enum NETWORK_TYPE {
		NETWORK_WIFI, NETWORK_2GOR3G
	}

	public static NETWORK_TYPE mNetWorkType;
}
