/*
 * Builds a multipart/form-data body by hand: first each text field, then each file streamed in 4
 * KB chunks. Each part opens with a boundary line, and the body closes with the boundary followed
 * by "--". The response text goes to the UpLoadPic callback on the main thread, or "" on any I/O
 * error.
 */
package com.norvevia.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import android.os.AsyncTask;

import com.norvevia.dao.UpLoadPic;
import com.norvevia.util.net.HttpUrlHelper;

/**
 * 以multipart方式上传文件和字段，第i个文件用names[i]（不够时用最后一个）作字段名；
 * 网络失败时交回""
 */
public class UpLoadPicAsyncTask extends AsyncTask<Void, Void, String> {
	private Map<String, String> map;
	private String path;
	private ArrayList<String> files;
	private String[] names;
	private UpLoadPic callBack;

	public UpLoadPicAsyncTask(Map<String, String> map, String path, ArrayList<String> files, String[] names) {
		this.map = map;
		this.path = path;
		this.files = files;
		this.names = names;
	}

	public void setCallBack(UpLoadPic callBack) {
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The boundary is made per request from the current time. It must not occur inside any
		// field value or file content.
		String b = "----banjia" + System.currentTimeMillis();
		try {
			HttpURLConnection c = HttpUrlHelper.open(path, "multipart/form-data; boundary=" + b);
			OutputStream out = c.getOutputStream();
			for (Map.Entry<String, String> e : map.entrySet()) {
				write(out, "--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n");
			}
			for (int i = 0; i < files.size(); i++) {
				File f = new File(files.get(i));
				// When names runs short, the last name is reused: with names {a, b} and three
				// files, the fields are a, b, b. A single name is shared by every file.
				write(out, "--" + b + "\r\nContent-Disposition: form-data; name=\""
						+ names[Math.min(i, names.length - 1)] + "\"; filename=\"" + f.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				// try-with-resources closes each file even if a read fails; the failure then lands
				// in the outer catch.
				try (InputStream in = new FileInputStream(f)) {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				}
				// A CRLF ends the file data before the next boundary line.
				write(out, "\r\n");
			}
			write(out, "--" + b + "--\r\n");
			out.close();
			return HttpUrlHelper.answer(c);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Headers and field values are written as UTF-8, so non-ASCII names and values are sent
	 * intact.
	 */
	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	@Override
	protected void onPostExecute(String result) {
		if (callBack != null) {
			callBack.upLoadFinish(result);
		}
	}
}
