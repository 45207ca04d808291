// Stand-in for LitePal's application class (replaces org.litepal.LitePalApplication): keeps the app context for the ORM.
package org.litepal;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	/** The running app; also found when the app class is a plain Application. */
	public static Context getContext() {
		Context app = ActivityThread.currentApplication();
		return app != null ? app : sContext;
	}
}
