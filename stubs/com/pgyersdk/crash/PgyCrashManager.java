// Stand-in for the Pgyer crash-report SDK (not available): nothing is reported anywhere, caught exceptions go to the log.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

	public static void register(Context context) {
	}

	public static void reportCaughtException(Context context, Exception e) {
		Log.w("PgyCrashManager", "caught", e);
	}
}
