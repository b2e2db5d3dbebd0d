/*
 * One chat message as built by the constructor. Sender id, name, avatar and time are fixed, while
 * the message text and state can be replaced through setters.
 */
package com.norvevia.entity;

public class Message {
	private String pusherid;
	private String name;
	private String headImg;
	/**
	 * Time is kept as a string and never parsed here.
	 */
	private String time;
	private String message;
	private String state;
	/**
	 * Set only through the constructor and read with isComMeg.
	 */
	private boolean comMeg;

	public Message(String pusherid, String name, String headImg, String time,
			String message, String state, boolean comMeg) {
		this.pusherid = pusherid;
		this.name = name;
		this.headImg = headImg;
		this.time = time;
		this.message = message;
		this.state = state;
		this.comMeg = comMeg;
	}

	public String getPusherid() {
		return pusherid;
	}

	public String getName() {
		return name;
	}

	public String getHeadImg() {
		return headImg;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isComMeg() {
		return comMeg;
	}
}
