// Stand-in for ShareSDK's SinaWeibo platform: user info as Weibo gives it.
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public SinaWeibo(Context context) {
	}

	@Override
	protected HashMap<String, Object> user(String name, String icon) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("gender", "m");
		m.put("profile_image_url", icon);
		return m;
	}
}
