/*
 * Opens the local new-message database file and defines its one table, keyed by an autoincrement
 * integer.
 */
package com.norvevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewMessageSqliteOpenHelper extends SQLiteOpenHelper {

	public NewMessageSqliteOpenHelper(Context context) {
		// Schema version 3; raising it makes the framework call onUpgrade on databases created
		// with a lower version.
		super(context, "newMessage.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an autoincrement primary key, so each insert gets a fresh integer key while the
		// other columns hold text.
		db.execSQL("create table "
				+ "newMessage "
				+ "(_id integer PRIMARY KEY AUTOINCREMENT,id varchar(20),type varchar(20),comeid varchar(20),message varchar(500))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped before being recreated, so all stored rows are lost whenever an
		// upgrade runs.
		db.execSQL("DROP TABLE IF EXISTS newMessage");
		db.execSQL("create table "
				+ "newMessage "
				+ "(_id integer PRIMARY KEY AUTOINCREMENT,id varchar(20),type varchar(20),comeid varchar(20),message varchar(500))");
	}

}
