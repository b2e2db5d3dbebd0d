// Stand-in for ShareSDK's QZone platform: user info as QQ gives it.
package cn.sharesdk.tencent.qzone;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public QZone(Context context) {
	}

	@Override
	protected HashMap<String, Object> user(String name, String icon) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("nickname", name);
		m.put("gender", "男");
		m.put("figureurl_qq_2", icon);
		return m;
	}
}
