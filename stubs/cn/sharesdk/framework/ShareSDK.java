// Stand-in for ShareSDK's ShareSDK: nothing to start or stop; getPlatform gives the platform of that name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, final String name) {
		return new Platform() {
			@Override
			public String getName() {
				return name;
			}
		};
	}
}
