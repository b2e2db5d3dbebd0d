/*
 * Shared POST setup and response reading for the task classes. open adds the saved session cookie
 * to each request. answer stores any new session cookie from the response, also under "CAKEPHP" in
 * preferences, before returning the body decoded as UTF-8.
 */
package com.norvevia.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.text.TextUtils;

import com.norvevia.util.Constant;
import com.norvevia.util.SharedUtils;

public class HttpUrlHelper {
	// 服务器的会话cookie
	public static String CAKEPHP;

	// 打开到 UrlTop + path 的POST连接，带上会话cookie
	public static HttpURLConnection open(String path, String contentType) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.UrlTop + path).openConnection();
		// Connect timeout is 10 s and read timeout 20 s. Either raises SocketTimeoutException,
		// which PostAsyncTask reports separately.
		c.setConnectTimeout(10000);
		c.setReadTimeout(20000);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", contentType);
		if (!TextUtils.isEmpty(CAKEPHP)) {
			c.setRequestProperty("Cookie", "CAKEPHP=" + CAKEPHP);
		}
		return c;
	}

	// 读取应答内容，保存服务器下发的会话cookie
	public static String answer(HttpURLConnection c) throws IOException {
		InputStream in = c.getInputStream();
		// Header index 0 is the status line, so the scan starts at 1 and stops at the first
		// missing key.
		for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
			String s = c.getHeaderField(i);
			if (c.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie") && s.startsWith("CAKEPHP=")) {
				// Drops the 8-character "CAKEPHP=" prefix and any attributes after ';', so
				// "CAKEPHP=abc; path=/" stores "abc".
				CAKEPHP = s.substring(8).split(";")[0];
				SharedUtils.setString("CAKEPHP", CAKEPHP);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		try {
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
		} finally {
			in.close();
			c.disconnect();
		}
		return out.toString("UTF-8");
	}
}
