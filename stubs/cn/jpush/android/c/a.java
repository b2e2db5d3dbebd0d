// Stand-in for JPush's network description used in failure reports.
package cn.jpush.android.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class a {
	public static String b(Context context, String url) {
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return (ni == null ? "none" : ni.getTypeName()) + " " + url;
	}
}
