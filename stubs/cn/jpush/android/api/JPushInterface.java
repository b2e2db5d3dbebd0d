// Stand-in for JPush's JPushInterface: this device's registration id, and push() by which the backend stand-in delivers a message to the app's receiver.
package cn.jpush.android.api;

import java.util.Random;

import android.content.Context;

import cn.jpush.android.a.h;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static final String id = System.getProperty("banjia.regid",
			Long.toHexString(new Random().nextLong() & Long.MAX_VALUE));
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static String getRegistrationID(Context c) {
		return id;
	}

	public static void push(String registrationID, String message, String extras) {
		if (context != null && id.equals(registrationID))
			new h(message, extras).a(context);
	}
}
