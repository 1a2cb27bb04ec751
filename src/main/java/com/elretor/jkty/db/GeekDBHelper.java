/*
 * Opens the SQLite database attention.db at schema version 1 and, on first creation, builds its
 * one table for other users' records.
 */
package com.elretor.jkty.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GeekDBHelper extends SQLiteOpenHelper{

	public GeekDBHelper(Context context) {
		super(context, "attention.db", null, 1);
	}

	/**
	 * <p>创建所有table</p>
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL("CREATE TABLE otherUserTable(_id integer primary key autoincrement, " +
				"head text, fusername text, uid text, link text )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
