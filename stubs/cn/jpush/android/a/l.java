// Stand-in for JPush's URL check.
package cn.jpush.android.a;

final class l {
	static boolean a(String url) {
		return url != null && url.matches("https?://.+");
	}
}
