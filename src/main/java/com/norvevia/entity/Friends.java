/*
 * Serializable friend entry built by its constructor. Name, checked, sortLetters, type, cgroup and
 * selected can be changed later through setters, while _id and img_icon stay as constructed.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class Friends implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _id;
	private String name;
	/**
	 * An int status with a setter; no range is checked here.
	 */
	private int checked;
	private String img_icon;
	/**
	 * Stored as given; nothing in this class derives it from name, so a caller that renames must
	 * update it separately.
	 */
	private String sortLetters;
	private int type;
	private int cgroup;
	/**
	 * A boolean kept apart from the int checked; changing one never changes the other.
	 */
	private boolean selected;

	public Friends(String _id, String name, int checked, String img_icon,
			String sortLetters, int type, int cgroup, boolean selected) {
		this._id = _id;
		this.name = name;
		this.checked = checked;
		this.img_icon = img_icon;
		this.sortLetters = sortLetters;
		this.type = type;
		this.cgroup = cgroup;
		this.selected = selected;
	}

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public String getImg_icon() {
		return img_icon;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCgroup() {
		return cgroup;
	}

	public void setCgroup(int cgroup) {
		this.cgroup = cgroup;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
