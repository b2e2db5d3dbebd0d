/*
 * Callback contract that hands each pushed message to an implementer as one string.
 */
package com.norvevia.dao;

public interface PushMessages {

	// 只是用来推送公告，成绩，考勤之类的信息
	// 如果所在的Activity想要监听到消息
	// 请继承这个接口
	public void getPushMessages(String message);
}
