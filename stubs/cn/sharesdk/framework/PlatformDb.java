// Stand-in for ShareSDK's PlatformDb: the authorised account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId;

	PlatformDb(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
