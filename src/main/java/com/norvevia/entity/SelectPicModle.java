/*
 * Wraps one picture path, fixed at construction.
 */
package com.norvevia.entity;

public class SelectPicModle {
	private String picPath;

	public SelectPicModle(String picPath) {
		this.picPath = picPath;
	}

	public String getPicPath() {
		return picPath;
	}
}
