/*
 * Serializable pair of string values, sec and usec, which Comments, Diary and Exam use for their
 * time fields. The constructor sets both together; afterwards each can be read or replaced on its
 * own.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class Created implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sec;
	private String usec;

	public Created(String sec, String usec) {
		super();
		this.sec = sec;
		this.usec = usec;
	}

	@Override
	public String toString() {
		return "Created [sec=" + sec + ", usec=" + usec + "]";
	}

	public String getSec() {
		return sec;
	}

	public String getUsec() {
		return usec;
	}

	public void setUsec(String usec) {
		this.usec = usec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}
}
