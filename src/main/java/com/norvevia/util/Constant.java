/*
 * Server base addresses. UrlTop can be overridden by the banjia.url system property, and the media
 * and share addresses are derived from it.
 */
package com.norvevia.util;

public class Constant {
	public static final String UrlTop = System.getProperty("banjia.url", "http://127.0.0.1:18080");
	public static final String MediaUrlTop = UrlTop;
	// 二维码、分享里的地址，扫码时靠其中的"banjia"识别
	public static final String ADD = UrlTop + "/banjia";
	public static final String BIGIMAGESIZE = "@600w.png";
}
