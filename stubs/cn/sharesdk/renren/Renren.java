// Stand-in for ShareSDK's Renren platform: user info as Renren gives it.
package cn.sharesdk.renren;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {
	public Renren(Context context) {
	}

	@Override
	protected HashMap<String, Object> user(String name, String icon) {
		ArrayList<HashMap<String, Object>> avatar = new ArrayList<HashMap<String, Object>>();
		for (String size : new String[] { "tiny", "head" }) {
			HashMap<String, Object> a = new HashMap<String, Object>();
			a.put("size", size);
			a.put("url", icon);
			avatar.add(a);
		}
		HashMap<String, Object> basic = new HashMap<String, Object>();
		// The sex is always MALE here, whatever the account, whereas Renren reports the account
		// holder's own.
		basic.put("sex", "MALE");
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("avatar", avatar);
		m.put("basicInformation", basic);
		return m;
	}
}
