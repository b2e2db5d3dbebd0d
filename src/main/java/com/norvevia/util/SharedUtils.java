/*
 * Typed get and set wrappers over one private preferences file named "banjia", fetched from the
 * application instance on every call. Setters use apply, so later reads see the value at once
 * while the disk write happens in the background.
 */
package com.norvevia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvevia.activity.BanJiaApplication;

public class SharedUtils {

	private static SharedPreferences sp() {
		return BanJiaApplication.getInstance().getSharedPreferences("banjia", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return sp().getString(key, def);
	}

	public static void setString(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	public static void setBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public static int getInt(String key, int def) {
		return sp().getInt(key, def);
	}

	public static void setInt(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}
}
