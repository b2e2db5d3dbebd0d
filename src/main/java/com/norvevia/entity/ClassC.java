/*
 * Read-only serializable record of a class with id, name, master, member count and nickname.
 * Nothing in this class assigns the fields, and it exposes only getters.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class ClassC implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _id;
	private String name;
	private String master;
	private int membersnum;
	private String classNickName;

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getMaster() {
		return master;
	}

	public int getMembersnum() {
		return membersnum;
	}

	public String getClassNickName() {
		return classNickName;
	}
}
