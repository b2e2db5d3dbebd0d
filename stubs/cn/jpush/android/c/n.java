// Stand-in for JPush's HTTP helper: fetches a page as text.
package cn.jpush.android.c;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.text.TextUtils;

public final class n {
	public static String a(String url, int readSeconds, long connectMillis) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout((int) connectMillis);
			c.setReadTimeout(readSeconds * 1000);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int r; (r = in.read(b)) != -1;)
				out.write(b, 0, r);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean a(String response) {
		return TextUtils.isEmpty(response);
	}
}
