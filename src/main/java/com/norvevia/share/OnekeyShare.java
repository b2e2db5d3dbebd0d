package com.norvevia.share;

import java.io.File;
import java.util.HashMap;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.PlatformActionListener;

import com.norvevia.util.NotificationUtil;

/**
 * 一键分享：把内容交给所选平台的应用（"Wechat" 微信、"QQ"、"ShortMessage" 短信，
 * 未指定时为系统分享列表），结果报给 setCallback 的监听者（res 为分享内容），
 * 没有监听者时按 setNotification 发通知。
 */
public class OnekeyShare {
	private static final int ACTION_SHARE = 9;
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private int notifyIcon;
	private String notifyTitle;

	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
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
		Object platform = params.get("platform");
		Intent intent;
		if ("ShortMessage".equals(platform)) {
			Object to = params.get("address");
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (to == null ? "" : to)));
			intent.putExtra("sms_body", (String) params.get("text"));
		} else {
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, (String) params.get("title"));
			intent.putExtra(Intent.EXTRA_TEXT, (String) params.get("text"));
			String image = (String) params.get("imagePath");
			if (image != null && new File(image).exists()) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
			}
			intent.setPackage("Wechat".equals(platform) ? "com.tencent.mm"
					: "QQ".equals(platform) ? "com.tencent.mobileqq" : null);
		}
		if (!Boolean.TRUE.equals(params.get("silent")))
			intent = Intent.createChooser(intent, "分享到");
		try {
			context.startActivity(intent);
			done(context, null);
		} catch (ActivityNotFoundException e) {
			done(context, e);
		}
	}

	private void done(Context context, Throwable error) {
		if (callback == null) {
			if (notifyTitle != null)
				NotificationUtil.createNotification(ACTION_SHARE, context, notifyIcon, notifyTitle,
						error == null ? "分享完成" : "分享失败", null, 0);
		} else if (error == null) {
			callback.onComplete(null, ACTION_SHARE, params);
		} else {
			callback.onError(null, ACTION_SHARE, error);
		}
	}
}
