// Stand-in for JPush's ServiceInterface: reports a message's state (to the log, there being no JPush server).
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

public class ServiceInterface {
	public static void a(String id, int code, Context context) {
		a(id, code, null, context);
	}

	public static void a(String id, int code, String info, Context context) {
		Log.d("JPush", "message " + id + " state " + code + (info == null ? "" : " " + info));
	}
}
