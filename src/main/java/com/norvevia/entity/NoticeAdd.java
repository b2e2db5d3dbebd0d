/*
 * Record of one notice whose author is a UserMessage and whose creation time is a Created.
 * Content, author, time and read counts are read-only, while classid, classname and c_read can be
 * set afterwards.
 */
package com.norvevia.entity;

public class NoticeAdd {
	private String _id;
	private String content;
	private UserMessage by;
	private Created created;
	private int read_num;
	private int unread_num;
	private String classid;
	private String classname;
	/**
	 * A plain int with a setter; no range is enforced.
	 */
	private int c_read;

	public String get_id() {
		return _id;
	}

	public String getContent() {
		return content;
	}

	public UserMessage getBy() {
		return by;
	}

	public Created getCreated() {
		return created;
	}

	public int getRead_num() {
		return read_num;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public int getC_read() {
		return c_read;
	}

	public void setC_read(int c_read) {
		this.c_read = c_read;
	}
}
