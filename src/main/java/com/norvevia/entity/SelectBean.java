/*
 * Serializable list entry built once by its constructor: an int id, a name, an icon path and
 * sortLetters, with getters only.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class SelectBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _id;
	private String name;
	private String img_icon;
	/**
	 * Stored as given; nothing here derives it from name.
	 */
	private String sortLetters;

	public SelectBean(int _id, String name, String img_icon, String sortLetters) {
		this._id = _id;
		this.name = name;
		this.img_icon = img_icon;
		this.sortLetters = sortLetters;
	}

	public int get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getImg_icon() {
		return img_icon;
	}

	public String getSortLetters() {
		return sortLetters;
	}
}
