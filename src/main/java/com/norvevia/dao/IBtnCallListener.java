/*
 * Callback contract that passes one string message back to whoever implements it.
 */
package com.norvevia.dao;

public interface IBtnCallListener {
		/**
		 * 回传值的方法
		 * */
		public void transfermsg(String msg);
	}
