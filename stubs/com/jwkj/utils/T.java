// Stand-in for the IP-camera SDK's toast helper (the camera SDK is not available).
package com.jwkj.utils;

import android.content.Context;
import android.widget.Toast;

public class T {

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
