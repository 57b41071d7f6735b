/*
 * Opens the app's SQLite database and, when it is first created, creates the single textmsg table
 * with an integer id key plus message, fid, myid, two flag columns and a time column; upgrades do
 * nothing.
 */
package com.solraren.textmsg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TextMsgDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it triggers onUpgrade, which leaves the schema
	 * unchanged.
	 */
	private static int DB_VERSION = 1;

	public TextMsgDatabaseHelper(Context context) {
		super(context, "feiwaphonesns.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(" create table textmsg (id integer primary key , msg varchar(20) , fid integer, myid integer, mymsg char(1) , hasnew char(1) , msgtime varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
