// Stand-in for JPush's after-failure hook (nothing to release here).
package cn.jpush.android.c;

public final class r {
	public static void b() {
	}
}
