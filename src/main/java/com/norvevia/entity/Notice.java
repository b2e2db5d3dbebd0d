/*
 * Mutable record of one notice: ids, publisher, text in contain, a long date, an isNew int and
 * read and unread counts, each with a getter and a setter.
 */
package com.norvevia.entity;

public class Notice {
	private String noticeid;
	private String publisherid;
	private String publisher;
	private String contain;
	/**
	 * A long with no unit or range checked in this class.
	 */
	private long date;
	private int isNew;
	/**
	 * read_num and unread_num are independent ints; nothing here keeps their sum or either value
	 * in step with the other.
	 */
	private int read_num;
	private int unread_num;

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getPublisherid() {
		return publisherid;
	}

	public void setPublisherid(String publisherid) {
		this.publisherid = publisherid;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getContain() {
		return contain;
	}

	public void setContain(String contain) {
		this.contain = contain;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getRead_num() {
		return read_num;
	}

	public void setRead_num(int read_num) {
		this.read_num = read_num;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}
}
