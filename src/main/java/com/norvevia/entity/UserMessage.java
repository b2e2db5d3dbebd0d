/*
 * Serializable user profile made mostly of strings. Many fields have getters and setters, the re_
 * fields, sn and cb_id are read-only, and u_id and c_id can only be set.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class UserMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An int kept apart from the string _id; this class has no accessor for it.
	 */
	private int id;
	private String _id;
	private String name;
	private String img_icon;
	private String role;
	private String title;
	/**
	 * Plain int flags; no range is enforced for checked or def.
	 */
	private int checked;
	private int def;
	private String re_id;
	private String re_name;
	private String re_sn;
	private String re_type;
	private String sn;
	private String cb_id;
	/**
	 * Settable after construction, unlike sn and the re_ fields, so a sorted list can be keyed
	 * after loading.
	 */
	private String sortLetters;
	private String u_id;
	private String c_id;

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

	public String getImg_icon() {
		return img_icon;
	}

	public void setImg_icon(String img_icon) {
		this.img_icon = img_icon;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public int getDef() {
		return def;
	}

	public void setDef(int def) {
		this.def = def;
	}

	public String getRe_id() {
		return re_id;
	}

	public void setRe_id(String re_id) {
		this.re_id = re_id;
	}

	public String getRe_name() {
		return re_name;
	}

	public String getRe_sn() {
		return re_sn;
	}

	public String getRe_type() {
		return re_type;
	}

	public String getSn() {
		return sn;
	}

	public String getCb_id() {
		return cb_id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}
}
