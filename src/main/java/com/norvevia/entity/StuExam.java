/*
 * Serializable exam entry: an index string with the list of Score rows under it, read-only.
 */
package com.norvevia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class StuExam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String index;
	private ArrayList<Score> scores;

	public String getIndex() {
		return index;
	}

	public ArrayList<Score> getScores() {
		return scores;
	}
}
