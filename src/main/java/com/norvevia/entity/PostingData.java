/*
 * Row for one queued post. PostAsyncService picks rows with type 1 and state 0 and sets state to
 * -1 when sending fails; the body is a JSON string in content.
 */
package com.norvevia.entity;

public class PostingData {
	private String id;
	private String u_id;
	private int type;
	private int state;
	private String content;

	public PostingData() {
	}

	public PostingData(String id, String u_id, int type, int state,
			String content) {
		this.id = id;
		this.u_id = u_id;
		this.type = type;
		this.state = state;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getContent() {
		return content;
	}
}
