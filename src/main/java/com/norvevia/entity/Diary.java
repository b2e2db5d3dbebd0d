/*
 * Serializable diary post record combining an author, comment and like counts, creation and
 * modification times, a detail object, a type, c_id and c_name strings, and two boolean flags. The
 * single constructor takes all twelve fields in declaration order. Every field also has a setter,
 * so counters and flags can be changed in place after creation.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class Diary implements Serializable {
	/**
	 * A fixed serial version keeps serialized diaries readable as long as the field set stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String _id;
	private UserMessage by;
	/**
	 * A stored count, not derived from any comment list, so code that adds or removes a comment
	 * must update it as well.
	 */
	private int comments_num;
	private Created created;
	/**
	 * Serializing a diary with a non-null detail or by also requires those types to be
	 * serializable; Created already is.
	 */
	private Detail detail;
	/**
	 * likes_num and isLiked are independent: liking a post that has 4 likes takes both
	 * setLiked(true) and setLikes_num(5).
	 */
	private int likes_num;
	private Created modified;
	private String type;
	private String c_id;
	private String c_name;
	private boolean isLiked;
	private boolean isAllMes;

	/**
	 * Twelve parameters in field order; adjacent ints or Strings swapped by mistake still compile.
	 */
	public Diary(String _id, UserMessage by, int comments_num, Created created,
			Detail detail, int likes_num, Created modified, String type,
			String c_id, String c_name, boolean isLiked, boolean isAllMes) {
		super();
		this._id = _id;
		this.by = by;
		this.comments_num = comments_num;
		this.created = created;
		this.detail = detail;
		this.likes_num = likes_num;
		this.modified = modified;
		this.type = type;
		this.c_id = c_id;
		this.c_name = c_name;
		this.isLiked = isLiked;
		this.isAllMes = isAllMes;
	}

	@Override
	public String toString() {
		return "Diary [_id=" + _id + ", by=" + by + ", comments_num="
				+ comments_num + ", created=" + created + ", detail=" + detail
				+ ", likes_num=" + likes_num + ", modified=" + modified
				+ ", type=" + type + ", c_id=" + c_id + ", c_name=" + c_name
				+ ", isLiked=" + isLiked + ", isAllMes=" + isAllMes + "]";
	}

	public boolean isAllMes() {
		return isAllMes;
	}

	public void setAllMes(boolean isAllMes) {
		this.isAllMes = isAllMes;
	}

	public boolean isLiked() {
		return isLiked;
	}

	public void setLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public int getLikes_num() {
		return likes_num;
	}

	public void setLikes_num(int likes_num) {
		this.likes_num = likes_num;
	}

	public Created getModified() {
		return modified;
	}

	public void setModified(Created modified) {
		this.modified = modified;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public UserMessage getBy() {
		return by;
	}

	public void setBy(UserMessage by) {
		this.by = by;
	}

	public int getComments_num() {
		return comments_num;
	}

	public void setComments_num(int comments_num) {
		this.comments_num = comments_num;
	}

	public Created getCreated() {
		return created;
	}

	public void setCreated(Created created) {
		this.created = created;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

}
