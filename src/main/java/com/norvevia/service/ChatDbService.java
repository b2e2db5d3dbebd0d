/*
 * Wraps the chatLog table. addChatLog inserts one row from a ChatLog, and getChatLogByComiId reads
 * one conversation a page at a time, newest first. Each service instance builds its own helper.
 */
package com.norvevia.service;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvevia.db.ChatSqliteOpenHelper;
import com.norvevia.entity.ChatLog;

/**
 * 本地聊天记录（chatLog表）：id 本人，comeid 对方（好友或群），iscome 1 收到 0 发出
 */
public class ChatDbService {
	private ChatSqliteOpenHelper helper;

	public ChatDbService(Context context) {
		helper = new ChatSqliteOpenHelper(context);
	}

	public void addChatLog(ChatLog chat) {
		ContentValues v = new ContentValues();
		v.put("mid", chat.getMid());
		v.put("id", chat.getId());
		v.put("comeid", chat.getComeid());
		v.put("pusherid", chat.getPusherid());
		v.put("time", chat.getTime());
		v.put("message", chat.getMessage());
		v.put("iscome", chat.getIscome());
		helper.getWritableDatabase().insert("chatLog", null, v);
	}

	// 与comeid的聊天记录，新的在前，第page页，每页size条
	public ArrayList<ChatLog> getChatLogByComiId(String id, String comeid, int page, int size) {
		// The limit string is "offset,count": page 1 with size 20 gives "0,20" and page 3 gives
		// "40,20". Page must be 1 or more, or the offset turns negative.
		Cursor c = helper.getReadableDatabase().query("chatLog", null, "id=? and comeid=?",
				new String[] { id, comeid }, null, null, "time desc, rowid desc",
				(page - 1) * size + "," + size);
		ArrayList<ChatLog> chats = new ArrayList<ChatLog>();
		while (c.moveToNext()) {
			// Columns are read by index 0 to 6 from a null projection, so the table's column order
			// must match this constructor's argument order.
			chats.add(new ChatLog(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), c.getString(5), c.getInt(6)));
		}
		c.close();
		return chats;
	}
}
