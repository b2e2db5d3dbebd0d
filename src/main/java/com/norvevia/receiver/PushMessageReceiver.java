/*
 * Handles push broadcasts. Only message-received actions that arrive while a user id is set are
 * processed, and the JSON module m picks one of three branches. A chat is written to both local
 * tables and raises the menu unread count before routing. Each message then goes either to the
 * registered foreground callback or to a notification that opens WelcomeActivity.
 */
package com.norvevia.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.dao.PushMessages;
import com.norvevia.dao.PushMessagesAll;
import com.norvevia.entity.ChatLog;
import com.norvevia.entity.PushMessage;
import com.norvevia.service.ChatDbService;
import com.norvevia.service.NewMessagDbService;
import com.norvevia.util.NotificationUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;

/**
 * 接收推送：消息是PushMessage的JSON，m为模块（chat, f_apply, c_apply/apply, notice, ...）。
 * 聊天存入本地；模块所属页面在前台时交给PushMessages回调，否则发通知；PushMessagesAll回调总会收到模块名
 */
public class PushMessageReceiver extends BroadcastReceiver {
	/**
	 * Static and shared by every receiver instance; setting again replaces the previous callback,
	 * and passing null stops delivery.
	 */
	private static PushMessages pushMessages;
	private static PushMessagesAll pushMessagesAll;

	public static void setPushMessageCallBack(PushMessages callBack) {
		pushMessages = callBack;
	}

	public static void setPushMessageAllCallBack(PushMessagesAll callBack) {
		pushMessagesAll = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Rejects other actions and messages arriving with an empty u_id before any parsing.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				|| TextUtils.isEmpty(BanJiaApplication.u_id)) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		PushMessage pm = new Gson().fromJson(message, PushMessage.class);
		String m = pm.getM();
		String title = TextUtils.isEmpty(pm.getTitle()) ? "班家消息" : pm.getTitle();
		String content = pm.getContent();
		boolean shown;
		int id;
		if ("chat".equals(m)) {
			// A group chat is keyed by g_id and a one-to-one chat by f_id, so both tables file the
			// message under one conversation.
			String comeid = TextUtils.isEmpty(pm.getG_id()) ? pm.getF_id() : pm.getG_id();
			new NewMessagDbService(context).addNewMessage(BanJiaApplication.u_id, "2", message, comeid);
			new ChatDbService(context).addChatLog(new ChatLog(pm.getMid(), BanJiaApplication.u_id,
					comeid, pm.getF_id(), pm.getTime(), content, 1));
			// Adds one to the stored unread count before passing it on; for example, a stored 4
			// gives 5.
			Utils.upMenue(SharedUtils.getInt(BanJiaApplication.u_id, 0) + 1);
			shown = BanJiaApplication.isMessagePage || BanJiaApplication.isGroupChatPage;
			id = 0;
			title = pm.getF_name();
			// Only the notification text drops everything up to the first $!# marker, because the
			// ChatLog above was built from the full content. For example, "a$!#b" shows "b".
			if (content.contains("$!#")) {
				content = content.substring(content.indexOf("$!#") + 3);
			}
		} else if ("f_apply".equals(m)) {
			shown = BanJiaApplication.isFriendPage;
			// The id serves both as the notification id and as the PendingIntent request code: 0
			// for chat, 1 for friend requests, 3 for all else.
			id = 1;
		} else {
			// Every module other than chat and f_apply lands here.
			shown = BanJiaApplication.isHomePage || BanJiaApplication.isClassPage;
			id = 3;
		}
		if (shown && pushMessages != null) {
			pushMessages.getPushMessages(m);
		} else {
			Intent open = new Intent(context, WelcomeActivity.class).setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// FLAG_UPDATE_CURRENT reuses an existing pending intent with the same request code and
			// updates its extras, and FLAG_IMMUTABLE stops other apps from altering it.
			NotificationUtil.createNotification(id, context, R.drawable.ic_launcher, title, content,
					PendingIntent.getActivity(context, id, open,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), 1);
		}
		if (pushMessagesAll != null) {
			pushMessagesAll.getPushMessagesAll(m);
		}
	}
}
