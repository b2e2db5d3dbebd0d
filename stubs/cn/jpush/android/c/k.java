// Stand-in for JPush's folders for a message's page: a() for a page, b() for an html page.
package cn.jpush.android.c;

import android.content.Context;

public final class k {
	public static String a(Context context, String id) {
		return context.getFilesDir() + "/jpush/" + id + "/";
	}

	public static String b(Context context, String id) {
		return context.getFilesDir() + "/jpush/html/" + id + "/";
	}
}
