/*
 * Collects share fields into one map keyed by ShareSDK field names; show() then looks up the
 * chosen platform and passes the whole map to its share call. Setters may be called in any order
 * before show(). The listener from setCallback is attached inside show(), so it must be set before
 * show() is called.
 */
package com.norvevia.share;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享：通过 ShareSDK 把内容分享到所选平台（"Wechat"、"QQ"、"ShortMessage"…），
 * 结果报给 setCallback 的监听者。
 */
public class OnekeyShare {
	/**
	 * Keys here are the field names handed unchanged to Platform.share. "platform" is also read
	 * back by show() to pick the target, and "silent" is stored as a Boolean.
	 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setCallback(PlatformActionListener l) {
		callback = l;
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String url) {
		params.put("titleUrl", url);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String path) {
		params.put("imagePath", path);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String url) {
		params.put("siteUrl", url);
	}

	public void setAddress(String address) {
		params.put("address", address);
	}

	/** false 时先让用户在分享列表里确认 */
	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void show(Context context) {
		String name = (String) params.get("platform");
		Platform platform = ShareSDK.getPlatform(context, name == null ? "ShareSDK" : name);
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
