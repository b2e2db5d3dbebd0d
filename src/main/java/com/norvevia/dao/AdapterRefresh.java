/*
 * Callback contract through which an implementer receives a single integer code.
 */
package com.norvevia.dao;

public interface AdapterRefresh {
	public void getcode(int code);
}
