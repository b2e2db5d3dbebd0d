// Stand-in for JPush's page preparation: fetches the page's resources into the page's folder.
package cn.jpush.android.a;

import java.util.List;

import android.content.Context;

import cn.jpush.android.c.k;
import cn.jpush.android.c.m;
import cn.jpush.android.c.n;

final class d {
	static boolean a(List<String> res, Context context, String baseUrl, String id, boolean html) {
		String dir = html ? k.b(context, id) : k.a(context, id);
		for (String r : res) {
			String body = n.a(baseUrl + r, 5, 5000L);
			if (n.a(body) || !m.a(dir + r, body, context))
				return false;
		}
		return true;
	}
}
