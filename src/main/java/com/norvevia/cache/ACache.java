package com.norvevia.cache;

import java.io.File;
import java.nio.file.Files;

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

	private File file(String key) {
		dir.mkdirs();
		return new File(dir, MD5.Md5(key));
	}

	public void put(String key, String value) {
		try {
			Files.write(file(key).toPath(), value.getBytes("UTF-8"));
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
			return new String(Files.readAllBytes(file(key).toPath()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public JSONObject getAsJSONObject(String key) {
		try {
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
