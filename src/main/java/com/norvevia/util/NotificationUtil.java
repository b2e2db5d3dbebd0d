/*
 * Posts, replaces and removes status-bar notifications through the system NotificationManager.
 * createNotification builds a compat notification whose alert style is picked by an int flag and
 * posts it under the caller's id, while showHidNotification always posts under one fixed id and
 * can cancel it later from a background thread. deleteById and dismissAllNotis remove one
 * notification by id or all of this app's notifications. A post under an id already in use
 * replaces the earlier notification.
 */
package com.norvevia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;

public class NotificationUtil {
	/**
	 * 发送通知
	 * 
	 * @param id
	 *            通知id
	 * @param context
	 *            上下文
	 * @param smallicon
	 *            小图标
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param contentIntent
	 *            通知点击跳转事件
	 * @param hasSound
	 *            提示方式：1声音和震动，2声音，其它震动
	 */
	public static void createNotification(int id, Context context,
			int smallicon, String title, String content,
			PendingIntent contentIntent, int hasSound) {
		Bitmap largeIcon = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher);
		// 用来控制通知
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 基本的通知
		NotificationCompat.Builder normalNoti = new NotificationCompat.Builder(
				context);
		// 点击取消通知
		normalNoti.setAutoCancel(true);
		// 填充数据
		normalNoti.setContentTitle(title);
		normalNoti.setContentText(content);
		// Only 1 gives sound, vibration and lights; 2 gives sound alone; any other value, such as
		// 0 or 3, falls through to vibration only.
		if (hasSound == 1) {
			// 添加默认提示方式(全部)
			normalNoti.setDefaults(Notification.DEFAULT_ALL);
		} else if (hasSound == 2) {
			// 添加默认提示方式(声音)
			normalNoti.setDefaults(Notification.DEFAULT_SOUND);
		} else {
			// 添加默认提示方式(震动)
			normalNoti.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		// 大图标和小图标
		normalNoti.setLargeIcon(largeIcon).setSmallIcon(smallicon);
		// The title also serves as the ticker text shown when the notification arrives.
		normalNoti.setTicker(title);
		// 通知的跳转事件

		normalNoti.setContentIntent(contentIntent);
		Notification noti = normalNoti.getNotification();
		// 发出通知
		nm.notify(id, noti);

	}

	/**
	 * 显示一个通知，cancelTime大于0时到时自动清除
	 */
	private void showHidNotification(Context context, final long cancelTime,
			String text) {

		try {
			final NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes whatever this method posted earlier, since every call shares this one id.
			nm.cancel(165191050);

			// 创建
			long when = System.currentTimeMillis();
			// 创建一个notification
			Notification notification = new Notification(R.drawable.ic_launcher,
					text, when);
			PendingIntent pi = PendingIntent.getActivity(context, 0,
					new Intent(), 0);
			notification.setLatestEventInfo(context, "班家消息", text,
					pi);
			// 点击后自动取消
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 发出notice
			nm.notify(165191050, notification);

			// The thread sleeps for cancelTime milliseconds, so 3000 removes the notification
			// about three seconds later; if the sleep is interrupted it cancels right away
			// instead.
			if (cancelTime > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(cancelTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 清除notice
						nm.cancel(165191050);
					}
				}).start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据消息的id删除指定的Notification
	 * 
	 * @param id
	 * @param mContext
	 */
	public static void deleteById(int id, Context mContext) {
		// Uses the application instance's context, not the one passed in.
		NotificationManager nm = (NotificationManager) BanJiaApplication
				.getInstance().getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	
	public static void dismissAllNotis(Context context){
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, whatever its id.
		nm.cancelAll();

	}
}
