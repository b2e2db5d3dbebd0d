/*
 * Serializable pair of a subject name and a score; the score stays a string.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class Score implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String score;

	public String getName() {
		return name;
	}

	public String getScore() {
		return score;
	}
}
