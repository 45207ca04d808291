package com.garbeno.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtera.MyApp;

/**
 * 读取登录信息（appId, authKey）
 * The values live in the app's "userInfo" preferences, next to USER_NAME and PASSWORD.
 */
public class SharedPreferencesUtil {
	public static final String NAME = "userInfo";

	private static SharedPreferences getSp() {
		return MyApp.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The int stored under key, or 0 when none is stored.
	 */
	public static int queryIntValue(String key) {
		return getSp().getInt(key, 0);
	}

	public static String queryValue(String key, String defValue) {
		return getSp().getString(key, defValue);
	}
}
