/*
 * Mutable holder for a notice id, text content, an integer toObj and a boolean flag. It has only
 * the implicit no-argument constructor, so the fields start as null, 0 and false until set.
 */
package com.norvevia.entity;

public class ClassNotice {
	private String classNoticeId;
	private String content;
	private int toObj;
	private boolean isIeceipt;
	
	public String getClassNoticeId() {
		return classNoticeId;
	}
	public void setClassNoticeId(String classNoticeId) {
		this.classNoticeId = classNoticeId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getToObj() {
		return toObj;
	}
	public void setToObj(int toObj) {
		this.toObj = toObj;
	}
	public boolean isIeceipt() {
		return isIeceipt;
	}
	public void setIeceipt(boolean isIeceipt) {
		this.isIeceipt = isIeceipt;
	}
}
