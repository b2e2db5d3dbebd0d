/*
 * Groups NoticeAdd entries under one id and name, returned as the stored array itself.
 */
package com.norvevia.entity;

public class Notices {
	private String _id;
	private String name;
	private NoticeAdd[] news;

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public NoticeAdd[] getNews() {
		return news;
	}
}
