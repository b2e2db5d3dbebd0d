/*
 * Describes one class group as a serializable bean. The no-arg constructor leaves every field at
 * its default, so strings are null and counts are zero, and setters fill it in field by field.
 * toString lists all fields, nesting whatever the linked School and ClassPower objects print, or
 * null.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class UserClass implements Serializable {

	/**
	 * Fixed version tag for Java serialization; changing it makes instances serialized earlier
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String _id; // 班级ID

	private String img_icon; // 班级头像
	private String img_kb; // 班级课表图片
	private String info; // 班级简介
	/**
	 * Serializing an instance also serializes this object and options, so their classes must be
	 * Serializable whenever these fields are non-null.
	 */
	private School school; // 所属学校

	private String name; // 班级全称
	private String n_name; // 班级昵称
	/**
	 * s_id and s_name are stored apart from school, and no setter keeps them in step, so they can
	 * disagree with the School object.
	 */
	private String s_id; // 所属学校ID
	private String s_name; // 所属学校名称

	private String role; // 班级角色
	private ClassPower options;

	private String position; // 地理位置

	/**
	 * Plain int counters that default to zero; nothing here rejects negative values or links them
	 * to the other counts.
	 */
	private int ucdiary;
	private int ucmember;

	private int diary;
	private int notice;

	private int number;

	/**
	 * The three counts are stored independently and no total is derived from them; a sum of
	 * students, parents and teachers must be computed by the caller.
	 */
	private int students_num; // 学生数
	private int parents_num; // 家长数
	private int teachers_num; // 学科老师数

	public UserClass() {

	}

	@Override
	public String toString() {
		return "UserClass [_id=" + _id + ", img_icon=" + img_icon + ", img_kb="
				+ img_kb + ", info=" + info + ", school=" + school + ", name="
				+ name + ", n_name=" + n_name + ", s_id=" + s_id + ", s_name="
				+ s_name + ", role=" + role + ", options=" + options + 
				", position=" + position + ", ucdiary=" + ucdiary + ", ucmember=" + ucmember + 
				", diary=" + diary + ", notice=" + notice + 
				
				", number=" + number + 
				", students_num=" + students_num +
				", parents_num=" + parents_num +
				", teachers_num=" + teachers_num + "]";
	}

	/**
	 * Static accessor that returns the serialization constant; it has no link to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getStudents_num() {
		return students_num;
	}

	public void setStudents_num(int students_num) {
		this.students_num = students_num;
	}

	public int getParents_num() {
		return parents_num;
	}

	public void setParents_num(int parents_num) {
		this.parents_num = parents_num;
	}

	public int getTeachers_num() {
		return teachers_num;
	}

	public void setTeachers_num(int teachers_num) {
		this.teachers_num = teachers_num;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getImg_icon() {
		return img_icon;
	}

	public void setImg_icon(String img_icon) {
		this.img_icon = img_icon;
	}

	public String getImg_kb() {
		return img_kb;
	}

	public void setImg_kb(String img_kb) {
		this.img_kb = img_kb;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public School getSchool() {
		return school;
	}

	public void setSchool(School school) {
		this.school = school;
	}

	public int getUcdiary() {
		return ucdiary;
	}

	public void setUcdiary(int ucdiary) {
		this.ucdiary = ucdiary;
	}

	public int getUcmember() {
		return ucmember;
	}

	public void setUcmember(int ucmember) {
		this.ucmember = ucmember;
	}

	public int getDiary() {
		return diary;
	}

	public void setDiary(int diary) {
		this.diary = diary;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public ClassPower getOptions() {
		return options;
	}

	public void setOptions(ClassPower options) {
		this.options = options;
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

	public String getN_name() {
		return n_name;
	}

	public void setN_name(String n_name) {
		this.n_name = n_name;
	}

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getS_name() {
		return s_name;
	}

	public void setS_name(String s_name) {
		this.s_name = s_name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
