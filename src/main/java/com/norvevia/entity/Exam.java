/*
 * Serializable exam record: id, name, c_id, courses, total and members_num as strings, three
 * Created times, a type, a teacher flag, a list of per-student details and the publisher. It has
 * only the implicit no-argument constructor, so every field starts as null or false and is filled
 * through setters.
 */
package com.norvevia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Exam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _id;
	private String name;
	private String c_id;
	private String courses;// 出台考试成绩的科目
	/**
	 * total and members_num are strings, so any arithmetic on them needs parsing first.
	 */
	private String total;
	private String members_num;
	private Created created;
	private Created pTime;
	private Created eTime;
	private String type;
	private boolean isTeacher;
	/**
	 * Stored by reference: getDetails returns the same list that was passed to setDetails.
	 */
	private ArrayList<StuExam> details;

	public boolean isTeacher() {
		return isTeacher;
	}

	public void setTeacher(boolean isTeacher) {
		this.isTeacher = isTeacher;
	}

	@Override
	public String toString() {
		// Includes publishedBy, which is declared below; Java allows fields anywhere in the class
		// body.
		return "Exam [_id=" + _id + ", name=" + name + ", c_id=" + c_id
				+ ", courses=" + courses + ", total=" + total
				+ ", members_num=" + members_num + ", created=" + created
				+ ", pTime=" + pTime + ", eTime=" + eTime + ", type=" + type
				+ ", isTeacher=" + isTeacher + ", details=" + details
				+ ", publishedBy=" + publishedBy + "]";
	}

	private UserMessage publishedBy;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getMembers_num() {
		return members_num;
	}

	public void setMembers_num(String members_num) {
		this.members_num = members_num;
	}

	public UserMessage getPublishedBy() {
		return publishedBy;
	}

	public void setPublishedBy(UserMessage publishedBy) {
		this.publishedBy = publishedBy;
	}

	/**
	 * The accessor names keep a lowercase letter after get or set (getpTime, seteTime), so any
	 * lookup by name must use that exact spelling.
	 */
	public Created getpTime() {
		return pTime;
	}

	public void setpTime(Created pTime) {
		this.pTime = pTime;
	}

	public Created geteTime() {
		return eTime;
	}

	public void seteTime(Created eTime) {
		this.eTime = eTime;
	}

	public ArrayList<StuExam> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<StuExam> details) {
		this.details = details;
	}

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getCourses() {
		return courses;
	}

	public void setCourses(String courses) {
		this.courses = courses;
	}

	public Created getCreated() {
		return created;
	}

	public void setCreated(Created created) {
		this.created = created;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

}
