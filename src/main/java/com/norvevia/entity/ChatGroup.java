/*
 * Plain data holder for a chat group: string identifiers and name, a member count kept as text, a
 * member list, a builder, an unread count, the newest message text and a nested pair of integer
 * options. It has only getters and setters, so callers fill it field by field. Nothing here checks
 * that the values agree; for example, users_num and the size of users can differ.
 */
package com.norvevia.entity;

import java.util.ArrayList;

public class ChatGroup {
	private String _id;
	private String name;
	private String c_id;
	/**
	 * Member count as a string, set independently of the users list.
	 */
	private String users_num;
	/**
	 * Stored by reference: getUsers returns the very list passed to setUsers, so changes made
	 * through either one are shared.
	 */
	private ArrayList<UserSelf> users;
	private String builder;
	private int number;// 未读消息数目
	private String newMes;

	@Override
	public String toString() {
		return "ChatGroup [_id=" + _id + ", name=" + name + ", c_id=" + c_id + ", users_num=" + users_num + ", users="
				+ users + ", builder=" + builder + ", number=" + number + ", newMes=" + newMes + ", opt=" + opt + "]";
	}

	private Opt opt;

	public Opt getOpt() {
		return opt;
	}

	public void setOpt(Opt opt) {
		this.opt = opt;
	}

	/**
	 * Inner non-static class, so an Opt can only be created through an existing ChatGroup, as in
	 * group.new Opt().
	 */
	public class Opt {
		private int g_a_f;
		private int g_r_a;

		@Override
		public String toString() {
			return "Opt [g_a_f=" + g_a_f + ", g_r_a=" + g_r_a + "]";
		}

		public int getG_a_f() {
			return g_a_f;
		}

		public void setG_a_f(int g_a_f) {
			this.g_a_f = g_a_f;
		}

		public int getG_r_a() {
			return g_r_a;
		}

		public void setG_r_a(int g_r_a) {
			this.g_r_a = g_r_a;
		}

	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getNewMes() {
		return newMes;
	}

	public void setNewMes(String newMes) {
		this.newMes = newMes;
	}

	public String getBuilder() {
		return builder;
	}

	public void setBuilder(String builder) {
		this.builder = builder;
	}

	public ArrayList<UserSelf> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<UserSelf> users) {
		this.users = users;
	}

	public String getUsers_num() {
		return users_num;
	}

	public void setUsers_num(String users_num) {
		this.users_num = users_num;
	}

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

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

}
