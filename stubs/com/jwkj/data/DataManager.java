// Stand-in for the IP-camera SDK's message and alarm database (the camera SDK is not available).
package com.jwkj.data;

import android.content.Context;

/** No camera can reach the stand-in, so there are no messages or alarm records to update or clear. */
public class DataManager {

	public static void updateMessageStateByFlag(Context context, String msgFlag, int state) {
	}

	public static void clearAlarmRecord(Context context, String activeUser) {
	}
}
