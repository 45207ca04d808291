// Stand-in for the Pgyer update SDK's listener (the update SDK is not available).
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** Reads {"versionName","releaseNote","downloadURL"}. */
	public static AppBean getAppBeanFromString(String result) {
		try {
			JSONObject json = new JSONObject(result);
			return new AppBean(json.optString("versionName"), json.optString("releaseNote"), json.optString("downloadURL"));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Hands the download to the browser. */
	public static void startDownloadTask(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
