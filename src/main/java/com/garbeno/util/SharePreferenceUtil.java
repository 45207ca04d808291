/*
 * Wraps one private preferences file per name given, holding five boolean user switches, each read
 * with its own default and written with apply. getUserName stands apart: it reads the userInfo
 * file and needs no instance. Each reader returns its default until the matching setter has run
 * once for that file.
 */
package com.garbeno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置（通知、声音、震动、横屏、自动更新）
 * Each user has a preferences file of its own; every switch but the landscape one (CROSS) is on until it is turned off.
 */
public class SharePreferenceUtil {
	private static final String SHARED_KEY_NOTIFY = "shared_key_notify";
	/**
	 * This key ends in sound, not voice; keep the string as it is so values already saved can
	 * still be read.
	 */
	private static final String SHARED_KEY_VOICE = "shared_key_sound";
	private static final String SHARED_KEY_VIBRATE = "shared_key_vibrate";
	private static final String SHARED_KEY_CROSS = "shared_key_cross";
	private static final String SHARED_KEY_AUTOMATIC = "shared_key_automatic";

	private SharedPreferences mSharedPreferences;

	public SharePreferenceUtil(Context context, String name) {
		// The same name opens the same file, so two instances built for one user see each other's
		// writes.
		mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The logged-in user's name, as saved under USER_NAME in "userInfo", or "".
	 */
	public static String getUserName(Context context) {
		// Reads the userInfo file directly, whatever name this object was built with, and gives ""
		// when the key is absent.
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("USER_NAME", "");
	}

	public boolean isAllowPushNotify() {
		return mSharedPreferences.getBoolean(SHARED_KEY_NOTIFY, true);
	}

	public void setPushNotifyEnable(boolean isChecked) {
		// apply returns before the disk write, but reads through these preferences see the new
		// value at once.
		mSharedPreferences.edit().putBoolean(SHARED_KEY_NOTIFY, isChecked).apply();
	}

	public boolean isAllowVoice() {
		return mSharedPreferences.getBoolean(SHARED_KEY_VOICE, true);
	}

	public void setAllowVoiceEnable(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_VOICE, isChecked).apply();
	}

	public boolean isAllowVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_VIBRATE, true);
	}

	public void setAllowVibrateEnable(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_VIBRATE, isChecked).apply();
	}

	public boolean isSHARED_KEY_CROSS() {
		return mSharedPreferences.getBoolean(SHARED_KEY_CROSS, false);
	}

	public void setSHARED_KEY_CROSS(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_CROSS, isChecked).apply();
	}

	public boolean isSHARED_KEY_Automatic() {
		return mSharedPreferences.getBoolean(SHARED_KEY_AUTOMATIC, true);
	}

	public void setSHARED_KEY_Automatic(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_AUTOMATIC, isChecked).apply();
	}
}
