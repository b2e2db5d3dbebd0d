/*
 * Value object for one chat log entry, with the same seven fields as the chat log table's columns.
 * The constructor takes all seven at once, and each field can later be replaced through its
 * setter.
 */
package com.norvevia.entity;

public class ChatLog {// mid.id.comeid.pusherid.time
	private String mid;
	private String id;
	private String comeid;
	private String pusherid;
	private String time;
	private String message;
	/**
	 * The only int field, mirroring the table's integer column; the other six fields are strings.
	 */
	private int iscome;

	/**
	 * Parameters follow the table's column order: mid, id, comeid, pusherid, time, message,
	 * iscome. Six of them are strings, so the compiler cannot catch a swapped pair.
	 */
	public ChatLog(String mid, String id, String comeid, String pusherid,
			String time, String message, int iscome) {
		this.mid = mid;
		this.id=id;
		this.comeid=comeid;
		this.pusherid = pusherid;
		this.time = time;
		this.message = message;
		this.iscome = iscome;
	}

	@Override
	public String toString() {
		return "ChatLog [mid=" + mid + ", id=" + id + ", comeid=" + comeid
				+ ", pusherid=" + pusherid + ", time=" + time + ", message="
				+ message + ", iscome=" + iscome + "]";
	}

	public String getPusherid() {
		return pusherid;
	}

	public void setPusherid(String pusherid) {
		this.pusherid = pusherid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getIscome() {
		return iscome;
	}

	public void setIscome(int iscome) {
		this.iscome = iscome;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComeid() {
		return comeid;
	}

	public void setComeid(String comeid) {
		this.comeid = comeid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
