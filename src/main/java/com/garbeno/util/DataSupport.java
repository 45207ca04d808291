/*
 * Opens traffic.db through SQLiteOpenHelper, which runs onCreate to build the table the first time
 * the database is opened, and appends rows to it. No method here reads or removes rows.
 */
package com.garbeno.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 流量记录写入（traffic.db）
 * Each insertNow adds one row: when, value, type (rx, tx, rxg, txg), name and state.
 */
public class DataSupport extends SQLiteOpenHelper {
	public static final String TABLE = "traffic";

	public DataSupport(Context context) {
		// Version 1, and onUpgrade is empty, so raising the version would leave the old table as
		// it is.
		super(context, "traffic.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
				+ " value INTEGER, type TEXT, name TEXT, state TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertNow(long value, String type, String name, String state) {
		ContentValues values = new ContentValues();
		// The row's date is the insert time in epoch milliseconds, not a time the caller passes
		// in.
		values.put("date", System.currentTimeMillis());
		values.put("value", value);
		values.put("type", type);
		values.put("name", name);
		values.put("state", state);
		getWritableDatabase().insert(TABLE, null, values);
	}
}
