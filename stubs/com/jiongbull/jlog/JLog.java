// Stand-in for the JLog logging library (replaces com.jiongbull.jlog.JLog): writes to android.util.Log.
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

import com.jiongbull.jlog.constant.ZoneOffset;

import org.json.JSONArray;
import org.json.JSONObject;

public class JLog {
	private static final String TAG = "JLog";
	private static final JLog settings = new JLog();
	private static boolean debug = true;

	public static JLog init(Context context) {
		return settings;
	}

	public JLog setDebug(boolean on) {
		debug = on;
		return this;
	}

	/**
	 * Ignored in this stub, as are setLogDir and setZoneOffset below; JLog itself writes the logs
	 * to files when this is on.
	 */
	public JLog writeToFile(boolean on) {
		return this;
	}

	public JLog setLogDir(String dir) {
		return this;
	}

	public JLog setZoneOffset(ZoneOffset offset) {
		return this;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debug) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (debug) Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (debug) Log.e(tag, String.valueOf(msg));
	}

	/** Logs JSON text indented; other text as it is. */
	public static void json(String json) {
		String text = String.valueOf(json);
		try {
			String t = text.trim();
			text = t.startsWith("[") ? new JSONArray(t).toString(2) : new JSONObject(t).toString(2);
		} catch (Exception e) {
		}
		d(TAG, text);
	}
}
