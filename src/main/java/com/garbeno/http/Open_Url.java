package com.garbeno.http;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web page in the phone's browser.
 */
public class Open_Url {

	public static void startBrower(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
