/*
 * Wraps SQLiteOpenHelper for the device database, with the caller choosing the file name and
 * version. onCreate makes the single Device table, whose five columns are all text, and onUpgrade
 * leaves the schema unchanged.
 */
package com.evtavia.ifinder.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the device database and creates its Device table.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" keeps a repeated create harmless; because last_location is text, a
		// location must be turned into a string before it is stored.
		db.execSQL("create table if not exists Device (device_uuid text, device_name text, "
				+ "device_description text, device_setting text, last_location text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
