/*
 * Carries four string values under abbreviated names, with a getter and setter for each and a
 * toString that lists them. Only the default constructor exists, so every field stays null until
 * it is set.
 */
package com.norvevia.entity;

public class SelfPower {

	private String n_c_a;
	private String n_d_a;
	private String n_n_m;
	private String n_n_a;
	
	@Override
	public String toString() {
		return "SelfPower [n_c_a=" + n_c_a + ", n_d_a="
				+ n_d_a + ", n_n_m=" + n_n_m + ", n_n_a=" + n_n_a
				+ "]";
	}
	public String getN_c_a() {
		return n_c_a;
	}
	public void setN_c_a(String n_c_a) {
		this.n_c_a = n_c_a;
	}
	public String getN_d_a() {
		return n_d_a;
	}
	public void setN_d_a(String n_d_a) {
		this.n_d_a = n_d_a;
	}
	public String getN_n_m() {
		return n_n_m;
	}
	public void setN_n_m(String n_n_m) {
		this.n_n_m = n_n_m;
	}
	public String getN_n_a() {
		return n_n_a;
	}
	public void setN_n_a(String n_n_a) {
		this.n_n_a = n_n_a;
	}	
	
}
