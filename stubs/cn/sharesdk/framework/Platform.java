// Stand-in for ShareSDK's Platform: showUser authorises this device's account on the platform (System properties banjia.<Name>.id/.name/.icon) and answers the listener on the main looper; share hands the content on and answers onComplete.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	private static final HashMap<String, String> accounts = new HashMap<String, String>();
	private PlatformActionListener listener;

	public String getName() {
		return getClass().getSimpleName();
	}

	public PlatformDb getDb() {
		return new PlatformDb(accounts.get(getName()));
	}

	public boolean isValid() {
		return accounts.containsKey(getName());
	}

	public void removeAccount() {
		accounts.remove(getName());
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void showUser(String account) {
		String p = "banjia." + getName() + ".";
		accounts.put(getName(), System.getProperty(p + "id", getName().toLowerCase() + "_10001"));
		final HashMap<String, Object> res = user(System.getProperty(p + "name", "班家用户"),
				System.getProperty(p + "icon", ""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	public void share(final HashMap<String, Object> params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onComplete(Platform.this, ACTION_SHARE, params);
			}
		});
	}

	/** The account's user info, as the platform gives it. */
	protected HashMap<String, Object> user(String name, String icon) {
		return new HashMap<String, Object>();
	}
}
