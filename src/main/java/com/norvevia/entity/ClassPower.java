/*
 * Serializable holder for four integer values, each with a getter and a setter. All four start at
 * 0 when built through the implicit constructor.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class ClassPower implements Serializable {
	/**
	 * A fixed serial version keeps previously serialized copies readable as long as the field set
	 * stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int u_r_d;
	private int u_s_c;
	private int u_s_l;
	private int u_c_t;

	@Override
	public String toString() {
		return "ClassPower [u_r_d=" + u_r_d + ", u_s_c=" + u_s_c + ", u_s_l="
				+ u_s_l + ", u_c_t=" + u_c_t + "]";
	}

	public int getU_r_d() {
		return u_r_d;
	}

	public void setU_r_d(int u_r_d) {
		this.u_r_d = u_r_d;
	}

	public int getU_s_c() {
		return u_s_c;
	}

	public void setU_s_c(int u_s_c) {
		this.u_s_c = u_s_c;
	}

	public int getU_s_l() {
		return u_s_l;
	}

	public void setU_s_l(int u_s_l) {
		this.u_s_l = u_s_l;
	}

	public int getU_c_t() {
		return u_c_t;
	}

	public void setU_c_t(int u_c_t) {
		this.u_c_t = u_c_t;
	}

}
