/*
 * Serializable comment record holding an author, an optional reply target, text, a creation time,
 * an integer del value and an id. The two constructors set author, text and time, and the second
 * also sets del. Neither constructor sets rp or _id, so they stay null until their setters run.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class Comments implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Because the class is Serializable, serializing a comment whose by or rp is non-null also
	 * requires UserMessage to be serializable.
	 */
	private UserMessage by;
	private UserMessage rp;
	private String content;
	private Created created;
	private int del;
	private String _id;

	/**
	 * With this constructor, del keeps its default of 0.
	 */
	public Comments(UserMessage by, String content, Created created) {
		super();
		this.by = by;
		this.content = content;
		this.created = created;
	}

	public Comments(UserMessage by, String content, Created created, int del) {
		super();
		this.by = by;
		this.content = content;
		this.created = created;
		this.del = del;
	}

	@Override
	public String toString() {
		return "Comments [by=" + by + ", rp=" + rp + ", content=" + content
				+ ", created=" + created + ", del=" + del + ", _id=" + _id
				+ "]";
	}

	public UserMessage getRp() {
		return rp;
	}

	public void setRp(UserMessage rp) {
		this.rp = rp;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getDel() {
		return del;
	}

	public void setDel(int del) {
		this.del = del;
	}

	public UserMessage getBy() {
		return by;
	}

	public void setBy(UserMessage by) {
		this.by = by;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Created getCreated() {
		return created;
	}

	public void setCreated(Created created) {
		this.created = created;
	}

}
