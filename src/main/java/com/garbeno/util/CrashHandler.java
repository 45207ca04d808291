package com.garbeno.util;

import android.content.Context;

/**
 * 语言判断
 */
public class CrashHandler {
	private static CrashHandler instance;

	public static synchronized CrashHandler init(Context context) {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * True when the app runs in a Chinese locale.
	 */
	public boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}
}
