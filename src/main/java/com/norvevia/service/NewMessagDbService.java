/*
 * Wraps the newMessage table, whose rows are keyed by user id, a type string and comeid.
 * PushMessageReceiver adds each incoming chat as type "2". The other methods read one type back
 * ordered by _id, delete a conversation, or count its received rows.
 */
package com.norvevia.service;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.norvevia.db.NewMessageSqliteOpenHelper;

/**
 * 本地新消息（newMessage表）：id 本人，type "2" 收到的未读聊天、"21" 自己发出的，comeid 对方
 */
public class NewMessagDbService {
	private NewMessageSqliteOpenHelper helper;

	public NewMessagDbService(Context context) {
		helper = new NewMessageSqliteOpenHelper(context);
	}

	public void addNewMessage(String id, String type, String message, String comeid) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("type", type);
		v.put("comeid", comeid);
		v.put("message", message);
		helper.getWritableDatabase().insert("newMessage", null, v);
	}

	public void deleteByComeId(String id, String comeid) {
		// Not filtered by type, so received and sent rows for that peer are all removed.
		helper.getWritableDatabase().delete("newMessage", "id=? and comeid=?",
				new String[] { id, comeid });
	}

	public ArrayList<String> getMessageByType(String id, String type) {
		Cursor c = helper.getReadableDatabase().query("newMessage", new String[] { "message" },
				"id=? and type=?", new String[] { id, type }, null, null, "_id");
		ArrayList<String> messages = new ArrayList<String>();
		while (c.moveToNext()) {
			messages.add(c.getString(0));
		}
		c.close();
		return messages;
	}

	// 来自comeid的未读聊天数
	public int getCountByComeId(String id, String comeid) {
		// The type is fixed to '2' in the SQL, so only received rows count; three received and one
		// sent from the same peer gives 3.
		return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "newMessage",
				"id=? and comeid=? and type='2'", new String[] { id, comeid });
	}
}
