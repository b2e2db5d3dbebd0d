/*
 * Encodes a parameter map as a form body and posts it through HttpUrlHelper on a background
 * thread. The response text goes to the callback on the main thread. Failures become marker
 * strings rather than exceptions: a null result becomes "" or "OOT", and a response containing
 * "NO_AUTH" also triggers Utils.noAuth. The callback must be set before the task finishes.
 */
package com.norvevia.task;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;
import android.os.AsyncTask;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.util.Utils;
import com.norvevia.util.net.HttpUrlHelper;

/**
 * 以表单方式POST到 UrlTop + path，应答内容在主线程交给回调；
 * 网络失败时交回""，带超时标记的（下拉刷新）超时时交回"OOT"
 */
public class PostAsyncTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private Map<String, Object> map;
	private String path;
	/**
	 * When true, a timeout is reported as "OOT" rather than "".
	 */
	private boolean oot;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground completes.
	 */
	private boolean timeout;
	private PostCallBack callBack;

	public interface PostCallBack {
		public void taskFinish(String result);
	}

	public PostAsyncTask(Context context, Map<String, Object> map, String path) {
		this(context, map, path, false);
	}

	public PostAsyncTask(Context context, Map<String, Object> map, String path, boolean oot) {
		this.context = context;
		this.map = map;
		this.path = path;
		this.oot = oot;
	}

	public void setTaskCallBack(PostCallBack callBack) {
		this.callBack = callBack;
	}

	public void executeByCheckSDK() {
		// Runs on the shared thread pool, so several posts can run in parallel instead of queuing
		// on the serial executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> e : map.entrySet()) {
				// Null values are dropped with their keys. For example, {a=1, b=null, c="x y"}
				// encodes to a=1&c=x+y, in the map's iteration order.
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
			}
			HttpURLConnection c = HttpUrlHelper.open(path,
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return HttpUrlHelper.answer(c);
		} catch (SocketTimeoutException e) {
			timeout = true;
		} catch (IOException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			BanJiaApplication.showNetDialog(context);
			// Only a timeout on a task built with oot=true yields "OOT"; every other failure
			// yields "".
			result = timeout && oot ? "OOT" : "";
		} else if (result.contains("\"NO_AUTH\"")) {
			Utils.noAuth(context);
		}
		if (callBack != null) {
			callBack.taskFinish(result);
		}
	}
}
