/*
 * Callback contract that reports comment clicks by group and child position, replies to a given
 * comment, and a boolean change flag.
 */
package com.norvevia.dao;

import com.norvevia.entity.Comments;
import com.norvevia.entity.Diary;

public interface CommentCall {
	// 如果所在的ｅｘｐａｎｄａｂｌｅＬｉｓｔＶｉｅｗ想要监听到点击评论
	// 请继承这个接口
	public void commentClick(int groupPosition, int childPosition, Diary diary);

	public void commentReply(Comments comments, Diary diary);

	public void commentChange(boolean change);
}
