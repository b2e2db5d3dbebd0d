/*
 * Mutable holder for thirteen integer values, each with a getter and a setter. Every field has an
 * initializer of 1, but the only constructor takes all thirteen and overwrites each one, so none
 * of the 1 defaults survives construction.
 */
package com.norvevia.entity;

public class Power {
	private int p_com = 1;
	private int p_t_f = 1;
	private int p_s_d = 1;
	private int p_i_m = 1;
	private int s_t_f = 1;
	private int s_s_d = 1;
	private int s_i_m = 1;
	private int s_v_t = 1;
	private int a_i_m = 1;
	private int a_c_a = 1;
	private int a_c_d = 1;
	private int o_v_d = 1;
	private int a_s_n = 1;

	/**
	 * Parameters follow field declaration order. Passing them in another order still compiles but
	 * shifts values; for example, swapping the first two puts p_t_f's value into p_com.
	 */
	public Power(int p_com, int p_t_f, int p_s_d, int p_i_m, int s_t_f,
			int s_s_d, int s_i_m, int s_v_t, int a_i_m, int a_c_a, int a_c_d,
			int o_v_d, int a_s_n) {
		// Object's constructor runs first, then the field initializers set every field to 1, and
		// only then do the assignments below replace them.
		super();
		this.p_com = p_com;
		this.p_t_f = p_t_f;
		this.p_s_d = p_s_d;
		this.p_i_m = p_i_m;
		this.s_t_f = s_t_f;
		this.s_s_d = s_s_d;
		this.s_i_m = s_i_m;
		this.s_v_t = s_v_t;
		this.a_i_m = a_i_m;
		this.a_c_a = a_c_a;
		this.a_c_d = a_c_d;
		this.o_v_d = o_v_d;
		this.a_s_n = a_s_n;
	}

	@Override
	public String toString() {
		return "Power [p_com=" + p_com + ", p_t_f=" + p_t_f + ", p_s_d="
				+ p_s_d + ", p_i_m=" + p_i_m + ", s_t_f=" + s_t_f + ", s_s_d="
				+ s_s_d + ", s_i_m=" + s_i_m + ", s_v_t=" + s_v_t + ", a_i_m="
				+ a_i_m + ", a_c_a=" + a_c_a + ", a_c_d=" + a_c_d + ", o_v_d="
				+ o_v_d + ", a_s_n=" + a_s_n + "]";
	}

	/**
	 * These accessors come first in the class but belong to the last constructor parameter.
	 */
	public int getA_s_n() {
		return a_s_n;
	}

	public void setA_s_n(int a_s_n) {
		this.a_s_n = a_s_n;
	}

	public int getP_com() {
		return p_com;
	}

	public void setP_com(int p_com) {
		this.p_com = p_com;
	}

	public int getP_t_f() {
		return p_t_f;
	}

	public void setP_t_f(int p_t_f) {
		this.p_t_f = p_t_f;
	}

	public int getP_s_d() {
		return p_s_d;
	}

	public void setP_s_d(int p_s_d) {
		this.p_s_d = p_s_d;
	}

	public int getP_i_m() {
		return p_i_m;
	}

	public void setP_i_m(int p_i_m) {
		this.p_i_m = p_i_m;
	}

	public int getS_t_f() {
		return s_t_f;
	}

	public void setS_t_f(int s_t_f) {
		this.s_t_f = s_t_f;
	}

	public int getS_s_d() {
		return s_s_d;
	}

	public void setS_s_d(int s_s_d) {
		this.s_s_d = s_s_d;
	}

	public int getS_i_m() {
		return s_i_m;
	}

	public void setS_i_m(int s_i_m) {
		this.s_i_m = s_i_m;
	}

	public int getS_v_t() {
		return s_v_t;
	}

	public void setS_v_t(int s_v_t) {
		this.s_v_t = s_v_t;
	}

	public int getA_i_m() {
		return a_i_m;
	}

	public void setA_i_m(int a_i_m) {
		this.a_i_m = a_i_m;
	}

	public int getA_c_a() {
		return a_c_a;
	}

	public void setA_c_a(int a_c_a) {
		this.a_c_a = a_c_a;
	}

	public int getA_c_d() {
		return a_c_d;
	}

	public void setA_c_d(int a_c_d) {
		this.a_c_d = a_c_d;
	}

	public int getO_v_d() {
		return o_v_d;
	}

	public void setO_v_d(int o_v_d) {
		this.o_v_d = o_v_d;
	}
}
