/*
 * Holds an int code and a Mes payload, set once by the constructor.
 */
package com.norvevia.entity;

public class LoginMes {
	private int code;
	private Mes data;

	public LoginMes(int code, Mes data) {
		this.code = code;
		this.data = data;
	}
}
