/*
 * Opens the SQLite database of the given name at schema version 1 and, on first open, creates
 * table jh_event, keyed by an id of up to 36 characters with the event's JSON as text.
 */
package com.dorsania.saas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 事件数据库：表jh_event(event_id, event_info)
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 36 characters is the length of the UUID text Utils.getGUID returns.
		db.execSQL("create table jh_event(event_id varchar(36) primary key, event_info text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
