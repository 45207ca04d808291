// Stand-in for LitePal's database opener (replaces org.litepal.tablemanager.Connector): one SQLite file per app.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

public class Connector {
	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	public static synchronized SQLiteDatabase getDatabase() {
		Context context = LitePalApplication.getContext();
		if (helper == null || helperContext != context) {
			helperContext = context;
			// The file name and version are fixed here, but LitePal reads both from litepal.xml.
			helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}
}
