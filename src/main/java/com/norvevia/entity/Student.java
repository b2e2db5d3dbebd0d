/*
 * Person record with id, name, icon, sn and role. Parents is a list of the same type, so each
 * parent carries these fields too.
 */
package com.norvevia.entity;

import java.util.ArrayList;

public class Student {
	private String _id;
	private String name;
	private String img_icon;
	private String sn;
	private String role;
	private ArrayList<Student> parents;

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getImg_icon() {
		return img_icon;
	}

	public String getSn() {
		return sn;
	}

	public String getRole() {
		return role;
	}

	public ArrayList<Student> getParents() {
		return parents;
	}
}
