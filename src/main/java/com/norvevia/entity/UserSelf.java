/*
 * Holds one user's profile as a mutable bean, built either empty or from all thirteen values at
 * once. Each field has a getter and setter, and toString lists them. The bitmap is kept in memory
 * but marked transient, so serializers that honour that modifier leave it out and a restored copy
 * has it null.
 */
package com.norvevia.entity;

import android.graphics.Bitmap;

public class UserSelf {

	private String _id;
	private String img_icon;
	private String img_kb;
	private String email;
	private String phone;
	private String number;
	private String r_name;
	/**
	 * Birth date kept as an unparsed string in whatever format the source supplied.
	 */
	private String birth;
	/**
	 * Stored as an int code that the class neither checks nor names, so 0 is both the default and
	 * a possible real value.
	 */
	private int sex;
	private String title;

	private transient Bitmap bitimg;

	private String reg_method;
	private String jf;

	public UserSelf() {
	}

	public UserSelf(String _id, String img_icon, String img_kb, String email,
			String phone, String number, String r_name, String birth, int sex,
			String title, Bitmap bitimg, String reg_method, String jf) {
		// All arguments are stored as given, with no null checks. The bitmap reference is shared
		// with the caller, not copied.
		super();
		this._id = _id;
		this.img_icon = img_icon;
		this.img_kb = img_kb;
		this.email = email;
		this.phone = phone;
		this.number = number;
		this.r_name = r_name;
		this.birth = birth;
		this.sex = sex;
		this.title = title;
		this.bitimg = bitimg;
		this.reg_method = reg_method;
		this.jf = jf;
	}

	@Override
	public String toString() {
		// The bitmap is concatenated directly, so its object form is printed rather than any pixel
		// data.
		return "UserSelf [_id=" + _id + ", img_icon=" + img_icon + ", img_kb="
				+ img_kb + ", email=" + email + ", phone=" + phone
				+ ", number=" + number + ", r_name=" + r_name + ", birth="
				+ birth + ", sex=" + sex + ", title=" + title + ", bitimg="
				+ bitimg + ", reg_method=" + reg_method + ", jf=" + jf + "]";
	}

	public String getJf() {
		return jf;
	}

	public void setJf(String jf) {
		this.jf = jf;
	}

	public String getReg_method() {
		return reg_method;
	}

	public void setReg_method(String reg_method) {
		this.reg_method = reg_method;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Bitmap getBitimg() {
		return bitimg;
	}

	/**
	 * Replaces only the in-memory image; img_icon is left unchanged, so the two can drift apart.
	 */
	public void setBitimg(Bitmap bitimg) {
		this.bitimg = bitimg;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getImg_kb() {
		return img_kb;
	}

	public void setImg_kb(String img_kb) {
		this.img_kb = img_kb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg_icon() {
		return img_icon;
	}

	public void setImg_icon(String img_icon) {
		this.img_icon = img_icon;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getR_name() {
		return r_name;
	}

	public void setR_name(String r_name) {
		this.r_name = r_name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
