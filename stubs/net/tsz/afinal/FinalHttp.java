// Stand-in for afinal's FinalHttp: HTTP GET of a text or download to a file on a background thread, answered on the main looper.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {
	public <T> void get(String url, AjaxCallBack<T> callBack) {
		run(url, null, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		run(url, target, callBack);
	}

	/**
	 * Each request runs on its own new thread. Only onSuccess or onFailure is called, never
	 * afinal's onStart or onLoading progress calls. The failure code is the HTTP status if one was
	 * read, else 0.
	 */
	private <T> void run(final String url, final String target, final AjaxCallBack<T> callBack) {
		new Thread() {
			@Override
			public void run() {
				Object result = null;
				Throwable error = null;
				int code = 0;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					code = c.getResponseCode();
					InputStream in = c.getInputStream();
					OutputStream out;
					if (target == null) {
						out = new ByteArrayOutputStream();
					} else {
						new File(target).getParentFile().mkdirs();
						out = new FileOutputStream(target);
					}
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) != -1;)
						out.write(b, 0, n);
					in.close();
					out.close();
					result = target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : new File(target);
				} catch (Throwable t) {
					error = t;
				}
				final Object r = result;
				final Throwable e = error;
				final int n = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (e == null)
							callBack.onSuccess((T) r);
						else
							callBack.onFailure(e, n, String.valueOf(e.getMessage()));
					}
				});
			}
		}.start();
	}
}
