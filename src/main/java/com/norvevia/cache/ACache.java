/*
 * Stores strings in files under the app's cache directory, one file per key named by the key's MD5
 * hash. JSON values are stored as their text and parsed again when read. A put overwrites the
 * previous value; read errors return null and write errors are only printed.
 */
package com.norvevia.cache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.norvevia.util.MD5;

public class ACache {
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/**
	 * Makes the directory on every call, so the first put works even after the cache has been
	 * cleared.
	 */
	private File file(String key) {
		dir.mkdirs();
		return new File(dir, MD5.Md5(key));
	}

	public void put(String key, String value) {
		try (FileOutputStream out = new FileOutputStream(file(key))) {
			out.write(value.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	public String getAsString(String key) {
		try {
			File f = file(key);
			// Reads the whole file at once; a missing file ends in the catch and returns null.
			byte[] b = new byte[(int) f.length()];
			try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
				in.readFully(b);
			}
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public JSONObject getAsJSONObject(String key) {
		try {
			// Returns null when the key has no file or its text is not a JSON object.
			return new JSONObject(getAsString(key));
		} catch (Exception e) {
			return null;
		}
	}

	public JSONArray getAsJSONArray(String key) {
		try {
			return new JSONArray(getAsString(key));
		} catch (Exception e) {
			return null;
		}
	}
}
