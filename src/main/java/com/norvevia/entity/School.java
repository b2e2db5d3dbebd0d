/*
 * Serializable school record. Id, name, position and level have getters and setters, type has only
 * a setter, and region and classes_num are read-only.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class School implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _id;
	private String name;
	private String position;
	private String level;
	private String type;
	private City region;
	/**
	 * A string, not a number, so callers must parse it themselves.
	 */
	private String classes_num;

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

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setType(String type) {
		this.type = type;
	}

	public City getRegion() {
		return region;
	}

	public String getClasses_num() {
		return classes_num;
	}
}
