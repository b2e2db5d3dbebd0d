/*
 * One region row with a name, level, parent id and sort letters for alphabetical grouping. It is
 * Serializable so it can travel in intents. Only _id, name and sortLetters can be read back; id,
 * level and p_id are write-only here.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String _id;
	private String name;
	private int level;
	private String p_id;
	private String sortLetters;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
