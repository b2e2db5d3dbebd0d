/*
 * Opens the local chat database file and defines its one table, whose seven columns match the
 * fields of the chat log entity.
 */
package com.norvevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatSqliteOpenHelper extends SQLiteOpenHelper {

	public ChatSqliteOpenHelper(Context context) {
		// Schema version 2; raising it makes the framework call onUpgrade on databases created
		// with a lower version.
		super(context, "chatLog.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "
				+ "chatLog "
				+ "(mid varchar(50),id varchar(20),comeid varchar(20),pusherid,time varchar(20),message varchar(500),iscome integer)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped before being recreated, so every stored chat row is lost whenever
		// an upgrade runs.
		db.execSQL("DROP TABLE IF EXISTS chatLog");
		db.execSQL("create table "
				+ "chatLog "
				+ "(mid varchar(50),id varchar(20),comeid varchar(20),pusherid,time varchar(20),message varchar(500),iscome integer)");
	}

}
