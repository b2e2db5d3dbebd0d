// Stand-in for JPush's pushed message: delivered to the app's receiver, after its page ({"page":url} in the extras) is downloaded by i.
package cn.jpush.android.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

public final class h {
	static final class Page {
		String j;
		boolean i = true;
		List<String> k = new ArrayList<String>();
		String n;
	}

	final Page page = new Page();
	final String c = Long.toString(System.nanoTime());
	private final String message;
	private final String extras;

	public h(String message, String extras) {
		this.message = message;
		this.extras = extras;
		try {
			page.j = new JSONObject(extras).optString("page", null);
		} catch (Exception e) {
		}
	}

	boolean f() {
		return page.j.endsWith(".html");
	}

	public void a(Context context) {
		if (page.j == null)
			b(context);
		else
			new i(this, this, context, 0).start();
	}

	static void deliver(h outer, h entity, Context context) {
		entity.b(context);
	}

	private void b(final Context context) {
		final Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, extras)
				.setPackage(context.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}
}
