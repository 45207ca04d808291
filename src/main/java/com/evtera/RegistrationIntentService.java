package com.evtera;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.http.HttpAgent2;

import org.apache.http.Header;

import java.util.UUID;

/**
 * Registers the push token of this install with the cloud. The push service itself is not in the
 * app, so the token is made here once and kept. The answer is kept in the default preferences
 * ("sentTokenToServer") and announced with the local broadcast "registrationComplete".
 */
public class RegistrationIntentService extends Service {
	private static final String TAG = "RegIntentService";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String token = sp.getString("pushToken", "");
		if (token.equals("")) {
			token = UUID.randomUUID().toString();
			sp.edit().putString("pushToken", token).commit();
		}
		HttpAgent2.getInstance().onGCM(token, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				JLog.e(TAG, "GCM register failed: " + statusCode);
				done(sp, false, startId);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				done(sp, true, startId);
			}
		});
		return START_NOT_STICKY;
	}

	private void done(SharedPreferences sp, boolean sent, int startId) {
		sp.edit().putBoolean("sentTokenToServer", sent).commit();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
		stopSelf(startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
