/*
 * Holds an image string and a link; only the link has a setter.
 */
package com.norvevia.entity;

public class NewsAD {
	private String img;
	private String href;

	public String getImg() {
		return img;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
