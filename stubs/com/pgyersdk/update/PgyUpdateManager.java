// Stand-in for the Pgyer update SDK (not available): there is never a newer release.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

	public static void register(Activity activity, UpdateManagerListener listener) {
		listener.onNoUpdateAvailable();
	}
}
