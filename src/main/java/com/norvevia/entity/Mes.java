/*
 * Mutable holder for six values (u_id, token, img_icon, r_name, an integer sex and picserver), all
 * set by its single constructor and each replaceable through a setter.
 */
package com.norvevia.entity;

public class Mes {
	private String u_id;
	private String token;
	private String img_icon;
	private String r_name;
	/**
	 * Plain int; neither the constructor nor the setter checks its range.
	 */
	private int sex;
	private String picserver;
	@Override
	public String toString() {
		return "Mes [u_id=" + u_id + ", token=" + token + ", img_icon="
				+ img_icon + ", r_name=" + r_name + ", sex=" + sex
				+ ", picserver=" + picserver + "]";
	}
	/**
	 * Argument order is u_id, token, img_icon, r_name, sex, picserver. The four leading strings
	 * can be swapped without a compile error.
	 */
	public Mes(String u_id, String token, String img_icon, String r_name,
			int sex, String picserver) {
		super();
		this.u_id = u_id;
		this.token = token;
		this.img_icon = img_icon;
		this.r_name = r_name;
		this.sex = sex;
		this.picserver = picserver;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getImg_icon() {
		return img_icon;
	}
	public void setImg_icon(String img_icon) {
		this.img_icon = img_icon;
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
	public String getPicserver() {
		return picserver;
	}
	public void setPicserver(String picserver) {
		this.picserver = picserver;
	}
	
}
