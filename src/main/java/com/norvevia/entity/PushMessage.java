/*
 * Holds one push message as a plain mutable record. The sole constructor takes all fifteen values
 * in declaration order and stores them without checks. Each field then has a matching getter and
 * setter, and toString prints every field.
 */
package com.norvevia.entity;

public class PushMessage {
	/**
	 * Numeric key kept apart from the string mid; nothing in this class ties the two together.
	 */
	private int id;
	private String mid; // 消息的ID
	private String m; // 消息内容的模块
	private String content; // 消息内容
	/**
	 * Kept as text in whatever format the caller supplies; this class never parses it or orders
	 * messages by it.
	 */
	private String time; // 消息时间

	private String f_name; // 发信人姓名
	private String f_id; // 发信人ID
	private String type; // 发送方式
	private String f_img_icon; // 发信人头像
	/**
	 * The only primitive flag here, so it can never be null and toString shows it as true or
	 * false.
	 */
	private boolean read; // 是否已读

	private String title; // 标题

	private String g_id; // 接收组ID

	private String l; // 链接URL

	private String u; // 接收人姓名

	private String u_id; // 接收人ID

	/**
	 * Takes every field by position, and many neighbouring parameters are Strings, so swapping two
	 * arguments still compiles and must be caught at the call site. Null is accepted for any
	 * String.
	 */
	public PushMessage(int id, String mid, String m, String content,
			String time, String f_name, String f_id, String type,
			String f_img_icon, boolean read, String title, String g_id,
			String l, String u, String u_id) {

		this.id = id;
		this.mid = mid; // 消息的ID
		this.m = m; // 消息内容的模块
		this.content = content; // 消息内容
		this.time = time; // 消息时间

		this.f_name = f_name; // 发信人姓名
		this.f_id = f_id; // 发信人ID
		this.type = type; // 发送方式
		this.f_img_icon = f_img_icon; // 发信人头像
		this.read = read; // 是否已读

		this.title = title; // 标题

		this.g_id = g_id; // 接收组ID

		this.l = l; // 链接URL

		this.u = u; // 接收人姓名

		this.u_id = u_id; // 接收人ID
	}

	@Override
	public String toString() {
		// Concatenation prints null fields as the text null and includes content in full, so a
		// long message gives a long string.
		return "PushMessage [id=" + id + ", mid=" + mid + ", m=" + m
				+ ", content=" + content + ", time=" + time + ", f_name="
				+ f_name + ", f_id=" + f_id + ", type=" + type
				+ ", f_img_icon=" + f_img_icon + ", read=" + read + ", title="
				+ title + ", g_id=" + g_id + ", l=" + l + ", u=" + u
				+ ", u_id=" + u_id + "]";

	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}

	public String getG_id() {
		return g_id;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRead() {
		return read;
	}

	/**
	 * Changes the flag on this instance only; nothing here stores the change anywhere else.
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	public String getF_img_icon() {
		return f_img_icon;
	}

	public void setF_img_icon(String f_img_icon) {
		this.f_img_icon = f_img_icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	public String getF_id() {
		return f_id;
	}

	public void setF_id(String f_id) {
		this.f_id = f_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
