package com.norvevia.dao;

public interface PushMessagesAll {
	// 主要是用来推送在动态中看到的留言啊，退出班级，考勤销假之类的
	// 如果所在的Activity想要监听到消息
	// 请继承这个接口, 请在Activity的onPause,onResume中进行注册
	public void getPushMessagesAll(String message);
}
